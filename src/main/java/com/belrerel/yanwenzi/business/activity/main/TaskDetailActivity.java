/*
 * Shows one app-install task passed in the "ad" extra, loads its full detail, and lets the user
 * start the download or open the app while showing download progress. onCreate reads the summary
 * and calls loadDetail, and DetailLoadCallback hands the result to onDetailLoaded. onDetailLoaded
 * stores detailObject, posts ScreenshotsRunnable to fill the header, the action button and the
 * three-row step list, then downloads the icon for IconUpdateRunnable. The single-letter download
 * callbacks redraw the progress bar and button only for the ad whose id matches detailObject. The
 * two inner receivers push and pop pendingPackages, and completeTask also pops it after reporting
 * a finished task.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.task.DetailStepAdapter;
import com.belrerel.yanwenzi.business.manager.TaskManager;
import com.belrerel.yanwenzi.business.download.DownloadListener;
import com.belrerel.yanwenzi.business.download.ImageDownloader;
import com.belrerel.yanwenzi.business.model.TaskAppInfo;
import com.belrerel.yanwenzi.business.model.TaskStep;
import com.belrerel.yanwenzi.common.util.ActivityUtils;
import com.belrerel.yanwenzi.common.util.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.garnotia.android.os.EarnPointsOrderList;
import xm.w.ts.os.b;
import xm.w.ts.os.c;
import xm.w.ts.os.df.AppDetailDataInterface;
import xm.w.ts.os.df.AppDetailObject;
import xm.w.ts.os.df.AppSummaryObject;
import xm.w.ts.os.df.d;
import xm.w.ts.os.df.e;

/**
 * 任务列表item 详情页面
 */

public class TaskDetailActivity extends Activity implements View.OnClickListener, DownloadListener, b, d {

    private static String TAG = TaskDetailActivity.class.getSimpleName();

    /**
     * Every post in this class goes through this one static Handler: from onDetailLoaded,
     * onImageDownloaded, postMessage and the load-failure callback. The posts run in order on the
     * looper of the thread that initialized the class.
     */
    private static final Handler mHandler = new Handler();


    ImageView iconView;
    TextView rewardsCountView;
    TextView appNameView;
    TextView appPvnView;
    TextView appSizeView;
    TextView appStyleView;
    Button actionButton;

    SwipeRefreshLayout refreshLayout;

    private ProgressBar downloadProgressBar;
    private TextView progressTextView;


    private ListView stepListView;
    private DetailStepAdapter stepAdapter;

    /**
     * Null until the first non-null detail arrives, and each later load replaces it. The download
     * callbacks and onImageDownloaded compare against it, so they only react to the ad currently
     * shown.
     */
    AppDetailObject detailObject;


    /**
     * Taken from the launching intent. It sets the first button state and is the argument of every
     * detail request.
     */
    public AppSummaryObject summary;


    /**
     * Set once in onCreate from the installed-package check. buildSteps reads it to choose each
     * step's status.
     */
    boolean packageInstalled = false;

    /**
     * Created once and then cleared and refilled by buildSteps, so the adapter keeps receiving the
     * same list object.
     */
    ArrayList<TaskStep> steps;


    /**
     * Placeholder bitmaps, one per screenshot URL, rebuilt on every detail load.
     */
    ArrayList<Bitmap> screenshots;

    private TaskManager taskManager;
    private TaskDetailRemoveReceiver uploadReceiver;
    private TaskDetailAddReceiver installReceiver;
    /**
     * FIFO of package names: the install receiver appends and the upload receiver and completeTask
     * drop the oldest.
     */
    private List<String> pendingPackages = new ArrayList<String>();

    /**
     * Completes only the first task from getPendingTasks, whatever the order list holds. With two
     * pending tasks, one call reports the first and leaves the second for a later call, and an
     * empty list does nothing.
     */
    @Override
    public void a(Context context, EarnPointsOrderList orderlist) {
        List<TaskAppInfo> infos = taskManager.getPendingTasks();
        if (infos.size() > 0) {
            completeTask(infos.get(0));
        }
    }

    /**
     * Synchronized on the activity, so overlapping callbacks report their tasks one at a time.
     */
    private synchronized void completeTask(TaskAppInfo info) {
        // finish other activity
        ActivityUtils.finishAdActivities(this);
        // The task is reported under its packageName with the value "1".
        String appId = info.packageName;
        taskManager.reportTask(appId, "1");
        NoAdActivity.setNoAdSuccess(this, true);
        // The size check keeps remove(0) from throwing IndexOutOfBoundsException when no install
        // broadcast has been queued.
        if (pendingPackages.size() > 0) {
            pendingPackages.remove(0);
        }
        Intent i = new Intent();
        i.setAction("cancelTimer_mw");
        // setPackage limits the cancelTimer_mw broadcast to receivers in this app's own package.
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Serializable serializeble = getIntent().getSerializableExtra("ad");
        // A missing extra, or one of another type, finishes the activity at once. Calling finish()
        // inside onCreate goes straight to onDestroy, so onResume never registers the receivers
        // that are still null.
        if (serializeble == null || !(serializeble instanceof AppSummaryObject)) {
            finish();
        } else {
            summary = (AppSummaryObject) serializeble;
            // Checked only here. If the app gets installed while this screen is open, buildSteps
            // still sees the launch value.
            packageInstalled = PackageUtils.isPackageInstalled(this, summary.getPackageName());
            initViews();
            taskManager = new TaskManager();
            // This activity is passed to the a methods of e and c here, and to their b methods in
            // onDestroy.
            e.a((Context) this).a((d) this);
            c.a((Context) this).a((b) this);
            c.a((Context) this).a(false);
            c.a((Context) this).b(false);


            // The detail request starts before the receivers exist. Its callback runs later
            // through DetailLoadCallback.
            loadDetail();

            uploadReceiver = new TaskDetailRemoveReceiver();
            installReceiver = new TaskDetailAddReceiver();
        }
    }

    public void backClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered on each resume and removed on each pause, so install and upload
        // broadcasts sent while another screen is in front are not seen here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("app_installed_mw");
        registerReceiver(installReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("service_upload_mw");
        registerReceiver(uploadReceiver, filter1);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must stay paired with onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(uploadReceiver);
        unregisterReceiver(installReceiver);
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity to the b methods of c and e, the counterparts of the a calls made
        // in onCreate.
        c.a((Context) this).b(this);
        e.a((Context) this).b(this);
    }

    public void initViews() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_ad_detail);

        refreshLayout.setOnRefreshListener(new DetailRefreshListener(this));
        // 24 dp converted to pixels for the current density, for example 48 pixels at density 2.0.
        // This is the end offset of the refresh spinner.
        int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 0, marginTop);

        refreshLayout.setColorSchemeColors(Color.parseColor("#ff00ddff"), Color.parseColor("#ff99cc00"),
                Color.parseColor("#ffffbb33"), Color.parseColor("#ffff4444"));

        iconView = (ImageView) findViewById(R.id.iv_detailpage_appicon);
        appNameView = (TextView) findViewById(R.id.tv_detailpage_appname);
        appPvnView = (TextView) findViewById(R.id.tv_detailpage_apppvn);
        appSizeView = (TextView) findViewById(R.id.tv_detailpage_appsize);
        appStyleView = (TextView) findViewById(R.id.tv_detailpage_appstyle);
        rewardsCountView = (TextView) findViewById(R.id.tv_detailpage_rewards_count);

        downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download);
        downloadProgressBar.setVisibility(View.GONE);

        progressTextView = (TextView) findViewById(R.id.tv_progress);
        progressTextView.setVisibility(View.GONE);

        actionButton = (Button) findViewById(R.id.btn_detailpage_open_or_install);
        // updateActionButton sets the label from the summary status just below, but the button
        // stays invisible until ScreenshotsRunnable shows it after a detail load.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(this);

        updateActionButton(summary.getAdTaskStatus());
        stepListView = (ListView) findViewById(R.id.detailpage_listview);
        // The step list is disabled, so its rows are for display and not for taps.
        stepListView.setEnabled(false);
        // Starts with no steps. showSteps hands it the list once a detail has loaded.
        stepAdapter = new DetailStepAdapter(this, null);
        stepListView.setAdapter(stepAdapter);

    }

    /**
     * Runs on create and on each pull-to-refresh. ScreenshotsRunnable stops the spinner started
     * here on success, and DetailLoadCallback stops it on failure.
     */
    final void loadDetail() {
        refreshLayout.setRefreshing(true);
        e.a((Context) this).a(summary, new DetailLoadCallback(this));
    }

    private void postMessage(String message, Object... args) {
        mHandler.post(new UiPostRunnable(this, message, args));
    }


    /**
     * Status 1 shows the open label and status 2 the download-and-install label. Any other value
     * leaves the button's text, color and enabled state as they were.
     */
    final void updateActionButton(int adTaskStatus) {
        switch (adTaskStatus) {
            case 1:
                actionButton.setText(" 打 开 ");
                actionButton.setTextColor(Color.WHITE);
                actionButton.setEnabled(true);
                actionButton.setBackgroundResource(R.drawable.btn_use_bg);
                break;
            case 2:
                actionButton.setEnabled(true);
                actionButton.setText("下载安装");
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(R.drawable.btn_using_bg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_detailpage_open_or_install:
                if (detailObject != null) {
                    e.a((Context) this).a(this, detailObject);
                }
                // The download_task_app event is counted only for status 2, the same status that
                // labels the button for download.
                if (detailObject.getAdTaskStatus() == 2) {
                    MobclickAgent.onEvent(this, "download_task_app");
                }
                break;
        }
    }

    /**
     * Fills steps with exactly three rows: install, the detail's own step text, and return for
     * points. Example: installed with status 4 gives statuses 2, 2, 2. Installed with status 3
     * gives 2, 0, 0. Not installed gives 1, 1, 1 whatever the status.
     */
    private void buildSteps() {
        if (steps == null) {
            steps = new ArrayList<TaskStep>();
        }
        steps.clear();

        // Statuses 2 and 4 map to 2, 1 maps to 1, and every other value maps to 0. This value is
        // used only when the package is installed.
        int remarkStatus;
        if (detailObject.getAdTaskStatus() == 2 || detailObject.getAdTaskStatus() == 4) {
            remarkStatus = 2;
        } else if (detailObject.getAdTaskStatus() == 1) {
            remarkStatus = 1;
        } else {
            remarkStatus = 0;
        }

        // Only the middle step carries the detail's points, and the first and last rows pass 0.
        TaskStep step1 = packageInstalled ? (new TaskStep(2, "下载并安装应用", 0))
                : (new TaskStep(1, "下载并安装应用", 0));
        TaskStep step2 = packageInstalled ? (new TaskStep(remarkStatus, detailObject.getTaskSteps(), detailObject.getPoints()))
                : (new TaskStep(1, detailObject.getTaskSteps(), detailObject.getPoints()));
        TaskStep step3 = packageInstalled ? (new TaskStep(remarkStatus, "返回本页面获取积分", 0))
                : (new TaskStep(1, "返回本页面获取积分", 0));
        steps.add(step1);
        steps.add(step2);
        steps.add(step3);
    }

    /**
     * A null detail is ignored, leaving the previous detailObject and screen in place.
     */
    private void onDetailLoaded(AppDetailObject object) {
        if (object != null) {
            detailObject = object;
            screenshots = new ArrayList<Bitmap>();
            //实例化bitmap
            Bitmap scree;
            // The null check is part of the loop condition, so a missing URL array yields an empty
            // screenshot list instead of an exception.
            for (int i = 0; detailObject.getScreenShotUrls() != null && i < detailObject.getScreenShotUrls().length; i++) {
                scree = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                screenshots.add(scree);
            }
            // detailObject and screenshots are assigned before this post, so the posted runnable
            // reads the new detail.
            mHandler.post(new ScreenshotsRunnable(this));
            // The icon goes first, followed by the screenshots. Example: three screenshot URLs
            // give an array of four with the icon at index 0, and a null array gives just the
            // icon.
            int length = detailObject.getScreenShotUrls() == null ? 0 : detailObject.getScreenShotUrls().length;
            String[] images = new String[length + 1];
            images[0] = detailObject.getIconUrl();
            if (detailObject.getScreenShotUrls() != null) {
                System.arraycopy(detailObject.getScreenShotUrls(), 0, images, 1, length);
            }
            // Results come back through onImageDownloaded, which acts only on the icon URL, so
            // finished screenshot downloads change nothing on screen.
            ImageDownloader.download(this, this, images);
        }
    }

    @Override
    public void onImageDownloaded(String url, Bitmap bitmap) {
        try {
            // Matches against the current detail's icon URL. Any exception, including from a null
            // url, is printed and dropped.
            if (url.equals(detailObject.getIconUrl()) == true) {
                mHandler.post(new IconUpdateRunnable(this, bitmap));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void updateScreenshots(final ArrayList<Bitmap> screenshots) {

    }


    /**
     * buildSteps always supplies three rows, so when called from ScreenshotsRunnable the list is
     * shown.
     */
    private void showSteps(List<TaskStep> steps) { //刷新
        if (steps == null || steps.isEmpty()) {
            stepListView.setVisibility(View.GONE);
        } else {
            stepListView.setVisibility(View.VISIBLE);
            stepAdapter.setSteps(steps);
            stepAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void a(int adId) {
    }

    /**
     * Resets the progress UI and shows a retry message only for the ad on this page. Other ad ids,
     * and calls made before any detail has loaded, are ignored.
     */
    @Override
    public void b(int adId) {
        try {
            if (detailObject != null) {
                if (detailObject.getAdId() == adId) {
                    downloadProgressBar.setProgress(0);
                    downloadProgressBar.setVisibility(View.GONE);

                    progressTextView.setVisibility(View.GONE);

                    actionButton.setEnabled(true);
                    actionButton.setText("下载失败,请稍候重试!");
                    actionButton.setTextColor(Color.WHITE);
                }
            }
        } catch (Throwable th) {
            Log.d("Youmi", "", th);
        }
    }

    /**
     * Same guard as the failure callback: only the shown ad's id clears the progress UI, and the
     * button is re-enabled with the success text.
     */
    @Override
    public void c(int adId) {

        try {
            if (detailObject != null) {
                if (detailObject.getAdId() == adId) {
                    downloadProgressBar.setProgress(0);
                    downloadProgressBar.setVisibility(View.GONE);

                    progressTextView.setVisibility(View.GONE);

                    actionButton.setEnabled(true);
                    actionButton.setText("下载成功,请安装!");
                    actionButton.setTextColor(Color.WHITE);
                }
            }
        } catch (Throwable th) {
            Log.d("Youmi", "", th);
        }
    }

    /**
     * progress serves as both the bar value and the percent text, so 42 gives a bar at 42 and the
     * text 42%. The button is disabled and blanked while the download runs.
     */
    @Override
    public void a(int adId, long totalSize, long downloadedSize, int progress, long speed) {
        try {
            if (detailObject != null) {
                if (detailObject.getAdId() == adId) {
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    downloadProgressBar.setProgress(progress);

                    progressTextView.setVisibility(View.VISIBLE);
                    progressTextView.setText(progress + "%");

                    actionButton.setEnabled(false);
                    actionButton.setText("");
                    actionButton.setTextColor(Color.WHITE);
                }
            }
        } catch (Throwable th) {
            Log.d("Youmi", "", th);
        }
    }

    /**
     * Clears the progress UI and re-enables the button with the open label, again only for the ad
     * shown.
     */
    @Override
    public void d(int adId) {
        try {
            if (detailObject != null) {
                if (detailObject.getAdId() == adId) {
                    downloadProgressBar.setProgress(0);
                    downloadProgressBar.setVisibility(View.GONE);

                    progressTextView.setVisibility(View.GONE);

                    actionButton.setEnabled(true);
                    actionButton.setText(" 打 开 ");
                    actionButton.setTextColor(Color.WHITE);
                }
            }
        } catch (Throwable th) {
            Log.d("Youmi", "", th);
        }
    }


    /**
     * An inner class, so it writes straight into this activity's pendingPackages.
     */
    public class TaskDetailAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra returns null when the extra is missing, and that null is still
            // appended.
            String packageName = intent.getStringExtra("packageName");
            pendingPackages.add(packageName);
        }
    }

    /**
     * The upload broadcast carries no package name, so queue order alone decides which entry is
     * dropped.
     */
    public class TaskDetailRemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pendingPackages.size() > 0) {
                // Guarded so an upload broadcast with an empty queue does nothing.
                pendingPackages.remove(0);
            }
        }
    }

    static class DetailRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final TaskDetailActivity activity;

        DetailRefreshListener(TaskDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            // Each pull gesture starts a fresh detail request.
            activity.loadDetail();
        }
    }

    /**
     * Called by the SDK on a worker thread.
     */
    static class DetailLoadCallback implements AppDetailDataInterface {
        private final TaskDetailActivity activity;

        DetailLoadCallback(TaskDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadAppDetailDataSuccess(Context context, AppDetailObject detail) {
            // Calls onDetailLoaded on the calling thread. That method sends all of its view
            // changes through mHandler.
            activity.onDetailLoaded(detail);
        }

        @Override
        public void onLoadAppDetailDataFailed() {
            // Only the spinner is stopped, and any previously loaded detail stays on screen.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.refreshLayout.setRefreshing(false);
                }
            });
        }

        @Override
        public void onLoadAppDetailDataFailedWithErrorCode(int code) {
            // The error code is dropped, and the handling is the same as a plain failure.
            onLoadAppDetailDataFailed();
        }
    }

    /**
     * Shows the message, formatted with its arguments, as a toast.
     */
    static class UiPostRunnable implements Runnable {
        private final TaskDetailActivity activity;
        private final String message;
        private final Object[] args;

        UiPostRunnable(TaskDetailActivity activity, String message, Object... args) {
            this.activity = activity;
            this.message = message;
            this.args = args;
        }

        @Override
        public void run() {
            // String.format fills the message's placeholders from args in order.
            Toast.makeText(activity, String.format(message, args), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the loaded detail: name, points, steps and the action button for its status.
     */
    static class ScreenshotsRunnable implements Runnable {
        private final TaskDetailActivity activity;

        ScreenshotsRunnable(TaskDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Reads detailObject when the post runs, not when it was queued, so two quick loads
            // both show the later detail.
            AppDetailObject detail = activity.detailObject;
            activity.appNameView.setText(detail.getAppName());
            // Points get a plus sign, so 50 becomes "+50".
            activity.rewardsCountView.setText("+" + detail.getPoints());
            activity.updateActionButton(detail.getAdTaskStatus());
            activity.actionButton.setVisibility(View.VISIBLE);
            activity.updateScreenshots(activity.screenshots);
            // buildSteps must run before showSteps, since showSteps reads the steps field it
            // fills. The spinner is stopped last, after the screen is complete.
            activity.buildSteps();
            activity.showSteps(activity.steps);
            activity.refreshLayout.setRefreshing(false);
        }
    }

    static class IconUpdateRunnable implements Runnable {
        private final TaskDetailActivity activity;
        private final Bitmap bitmap;

        IconUpdateRunnable(TaskDetailActivity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Runs on mHandler's thread because it touches the ImageView.
            activity.iconView.setImageBitmap(bitmap);
        }
    }
}
