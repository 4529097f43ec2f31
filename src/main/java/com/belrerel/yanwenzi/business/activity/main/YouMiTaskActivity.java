/*
 * Lists paged app-install tasks, opens TaskDetailActivity for a tapped task, and reports a pending
 * task as done when a(Context, EarnPointsOrderList) runs. onCreate sets up the c and e objects,
 * starts AppInstalledService and requests page 1. TaskLoadCallback moves each result to the UI
 * thread, where onTasksReceived drops tasks TaskManager already has, broadcasts the new ones as
 * TaskAppInfo, fills the adapter and downloads their icons. A pull resets to page 1 and a push
 * asks for the next page, with page stepped back on failure. Its receivers stay registered from
 * onCreate to onDestroy, not only while the screen is in front.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.task.TaskListAdapter;
import com.belrerel.yanwenzi.business.manager.TaskManager;
import com.belrerel.yanwenzi.business.download.DownloadListener;
import com.belrerel.yanwenzi.business.download.ImageDownloader;
import com.belrerel.yanwenzi.business.model.TaskAppInfo;
import com.belrerel.yanwenzi.business.model.TaskListItem;
import com.belrerel.yanwenzi.business.view.RefreshLayout;
import com.belrerel.yanwenzi.common.service.AppInstalledService;
import com.belrerel.yanwenzi.common.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.garnotia.android.os.EarnPointsOrderList;
import xm.w.ts.os.b;
import xm.w.ts.os.c;
import xm.w.ts.os.df.AppSummaryDataInterface;
import xm.w.ts.os.df.AppSummaryObjectList;
import xm.w.ts.os.df.e;

/**
 * 有米广告task
 */
public class YouMiTaskActivity extends Activity implements AdapterView.OnItemClickListener, DownloadListener, b {

    private static String TAG = YouMiTaskActivity.class.getSimpleName();

    RefreshLayout refreshLayout;
    private RelativeLayout titleLayout;
    ListView taskListView;
    TaskListAdapter taskAdapter;

    TaskManager taskManager;
    private YouMiRemoveReceiver uploadReceiver;
    private YouMiAddReceiver installReceiver;

    /**
     * Page number of the latest request, starting at 1. refreshTasks resets it, loadMoreTasks
     * raises it, and a failed load lowers it again.
     */
    int page = 1;

    /**
     * FIFO of package names: the install receiver appends and the upload receiver and completeTask
     * drop the oldest.
     */
    List<String> pendingPackages = new ArrayList<String>();
    private Handler handler = new YouMiHandler(this);

    /**
     * Completes only the first pending task, whatever the order list holds. An empty pending list
     * does nothing.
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
        String appId = info.packageName;
        taskManager.reportTask(appId, "1");
        NoAdActivity.setNoAdSuccess(this, true);
        // The size check keeps remove(0) from throwing when nothing has been queued.
        if (pendingPackages.size() > 0) {
            pendingPackages.remove(0);
        }
        Intent i = new Intent();
        i.setAction("cancelTimer_mw");
        // setPackage limits the cancelTimer_mw broadcast to this app's own receivers.
        i.setPackage(getPackageName());
        sendBroadcast(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youmi_task);
        taskManager = new TaskManager();
        // initSdk runs before the c and e calls that follow in onCreate.
        initSdk();
        c.a((Context) this).a((b) this);
        c.a((Context) this).a(false);
        c.a((Context) this).b(false);
        initViews();
        // taskAdapter is created in initViews, so initViews has to run before this line. onDestroy
        // passes the same adapter to e's b method.
        e.a(this).a(taskAdapter);

        startService(new Intent(this, AppInstalledService.class));

        // The first page is requested before the receivers below are registered, so broadcasts
        // sent in between are missed.
        refreshTasks();
        installReceiver = new YouMiAddReceiver();
        uploadReceiver = new YouMiRemoveReceiver();
        // Registered in onCreate and removed in onDestroy, so broadcasts are received even while
        // another screen is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction("app_installed_mw");
        registerReceiver(installReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("service_upload_mw");
        registerReceiver(uploadReceiver, filter1);
    }

    private void initSdk() {
        xm.w.ts.a.a(this).a("YOUR_APP_ID", "YOUR_APP_SECRET", false, false);
        e.a(this).a();
    }

    public void backClick(View v) {
        finish();
    }

    public void initViews() {


        refreshLayout = (RefreshLayout) findViewById(R.id.sr_ad_list);
        // A pull restarts from page 1, and a push loads the next page.
        refreshLayout.setOnRefreshListener(new TaskRefreshListener(this));
        refreshLayout.setOnPushRefreshListener(new TaskPushRefreshListener(this));
        // 24 dp in pixels, for example 48 at density 2.0. This is the end offset of the pull
        // spinner.
        int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 0, marginTop);

        refreshLayout.setColorSchemeColors(Color.parseColor("#ff00ddff"), Color.parseColor("#ff99cc00"),
                Color.parseColor("#ffffbb33"), Color.parseColor("#ffff4444"));

        taskListView = (ListView) findViewById(R.id.task_list);
        // Starts empty, and onTasksReceived fills it.
        taskAdapter = new TaskListAdapter(this, null);
        taskListView.setAdapter(taskAdapter);
        taskListView.setOnItemClickListener(this);

        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        Intent intent = new Intent(this, TaskDetailActivity.class);
        // The summary travels as the "ad" extra. TaskDetailActivity closes at once unless it is an
        // AppSummaryObject.
        intent.putExtra("ad", taskAdapter.getTaskItem(pos).getSummary());
        startActivity(intent);
    }


    final void refreshTasks() {
        // The list stays hidden until NotifyAdapterRunnable shows it again. An empty first page,
        // handled by ClearTasksRunnable, leaves it hidden.
        taskListView.setVisibility(View.GONE);

        page = 1;
        taskAdapter.clear();
        refreshLayout.setRefreshing(true);
        requestTasks();
    }

    final void loadMoreTasks() {
        // page is raised before the request. If the request fails, TaskLoadCallback lowers it, so
        // page 2 failing sets page back to 1 and the next push asks for 2 again.
        page++;
        refreshLayout.setPushRefreshing(true);
        requestTasks();
    }

    private void requestTasks() {
        e.a(this).a(3, page, 10, new TaskLoadCallback(this));
    }

    /**
     * A null or empty first page clears the task list; an empty later page keeps the items shown.
     */
    private void onTasksReceived(AppSummaryObjectList list) {

        if (list == null || list.isEmpty() == true) {
            // This method already runs on the UI thread, so runOnUiThread runs each Runnable at
            // once rather than queuing it.
            if (page > 1) {
                runOnUiThread(new NotifyAdapterRunnable(this));
            } else {
                runOnUiThread(new ClearTasksRunnable(this));
            }

        } else {
            ArrayList<TaskListItem> newItems = new ArrayList<TaskListItem>();
            TaskListItem newItem;
            List<TaskAppInfo> taskApps = new ArrayList<TaskAppInfo>();
            for (int i = 0; i < list.size(); i++) {
                // Tasks whose package TaskManager reports as already added are left out of the
                // list, the broadcast and the icon downloads alike.
                if (!taskManager.isTaskAdded(list.get(i).getPackageName())) {
                    newItem = new TaskListItem();
                    newItem.setSummary(list.get(i));
                    newItem.setIcon((Bitmap) null);
                    newItems.add(newItem);
                    TaskAppInfo appSaveInfo = new TaskAppInfo();
                    // The package name fills both name fields, and the points are stored as
                    // decimal text, so 30 becomes "30".
                    appSaveInfo.packageName = appSaveInfo.appPackageName = list.get(i).getPackageName();
                    appSaveInfo.points = String.valueOf(list.get(i).getPoints());
                    taskApps.add(appSaveInfo);
                }
            }
            // Sent even when every task was filtered out, in which case the taskApp list is empty.
            // setPackage keeps it within this app.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("you_mi_task_app_mw");
            serviceIntent.setPackage(getPackageName());
            serviceIntent.putParcelableArrayListExtra("taskApp", (ArrayList<? extends Parcelable>) taskApps);
            sendBroadcast(serviceIntent);

            // Only the filtered items are handed to the adapter.
            taskAdapter.setItems(newItems);
            runOnUiThread(new NotifyAdapterRunnable(this));

            // iconUrls matches newItems by index, and the bitmaps arrive through
            // onImageDownloaded.
            String[] iconUrls = new String[newItems.size()];
            for (int i = 0; i < newItems.size(); i++) {
                iconUrls[i] = newItems.get(i).getSummary().getIconUrl();
            }
            ImageDownloader.download(this, this, iconUrls);

        }
    }


    @Override
    public void onImageDownloaded(String url, Bitmap bitmap) {
        try {
            // Every item whose icon URL equals url gets the bitmap, so tasks sharing one icon all
            // update, and one redraw is queued per match. Exceptions, including from a null url,
            // are printed and dropped.
            if (taskAdapter != null && taskAdapter.getItems() != null && !taskAdapter.getItems().isEmpty()) {
                for (int i = 0; i < taskAdapter.getItems().size(); i++) {
                    if (url.equals(taskAdapter.getTaskItem(i).getSummary().getIconUrl()) == true) {
                        taskAdapter.getTaskItem(i).setIcon(bitmap);
                        runOnUiThread(new ImageUpdateRunnable(this));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the activity to c's b method and the adapter to e's b method, matching the a
        // calls in onCreate.
        c.a((Context) this).b(this);
        e.a(this).b(taskAdapter);

        // These pair with the registrations in onCreate. Unregistering a receiver twice would
        // throw IllegalArgumentException.
        unregisterReceiver(installReceiver);
        unregisterReceiver(uploadReceiver);
    }

    public class YouMiRemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no package, so the oldest entry is dropped. An empty queue is
            // left as it is.
            if (pendingPackages.size() > 0) {
                pendingPackages.remove(0);
            }
        }
    }

    public class YouMiAddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra gives null when the extra is absent, and that null is still appended.
            String packageName = intent.getStringExtra("packageName");
            pendingPackages.add(packageName);
        }
    }

    /**
     * No message is sent to it.
     */
    static class YouMiHandler extends Handler {
        YouMiHandler(YouMiTaskActivity activity) {
        }
    }

    static class TaskRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final YouMiTaskActivity activity;

        TaskRefreshListener(YouMiTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            // Clears the list and requests page 1 again.
            activity.refreshTasks();
        }
    }

    static class TaskPushRefreshListener implements RefreshLayout.OnPushRefreshListener {
        private final YouMiTaskActivity activity;

        TaskPushRefreshListener(YouMiTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPushRefresh() {
            // Requests the page after the current one.
            activity.loadMoreTasks();
        }
    }

    /**
     * Called by the SDK on a worker thread.
     */
    static class TaskLoadCallback implements AppSummaryDataInterface {
        private final YouMiTaskActivity activity;

        TaskLoadCallback(YouMiTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadAppSumDataSuccess(Context context, final AppSummaryObjectList list) {
            // Moves the list to the UI thread so onTasksReceived can change the adapter and views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onTasksReceived(list);
                }
            });
        }

        @Override
        public void onLoadAppSumDataFailed() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Page 1 is never lowered, so a failed refresh still stays on page 1.
                    if (activity.page > 1) {
                        activity.page--;
                    }
                    // run() is called directly because this code is already on the UI thread. It
                    // shows the list and stops both spinners.
                    new NotifyAdapterRunnable(activity).run();
                }
            });
        }

        @Override
        public void onLoadAppSumDataFailedWithErrorCode(int code) {
            // The error code is dropped, and the handling is the same as a plain failure.
            onLoadAppSumDataFailed();
        }
    }

    static class ClearTasksRunnable implements Runnable {
        private final YouMiTaskActivity activity;

        ClearTasksRunnable(YouMiTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Empties the adapter and stops both spinners. Unlike NotifyAdapterRunnable, it does
            // not make the list visible.
            activity.taskAdapter.clear();
            activity.taskAdapter.notifyDataSetChanged();
            activity.refreshLayout.setRefreshing(false);
            activity.refreshLayout.setPushRefreshing(false);
        }
    }

    static class NotifyAdapterRunnable implements Runnable {
        private final YouMiTaskActivity activity;

        NotifyAdapterRunnable(YouMiTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Undoes the hiding done by refreshTasks, then stops both the pull and push spinners.
            activity.taskListView.setVisibility(View.VISIBLE);
            activity.taskAdapter.notifyDataSetChanged();
            activity.refreshLayout.setRefreshing(false);
            activity.refreshLayout.setPushRefreshing(false);
        }
    }

    static class ImageUpdateRunnable implements Runnable {
        private final YouMiTaskActivity activity;

        ImageUpdateRunnable(YouMiTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The bitmap is already stored on the item, so only a redraw is needed.
            activity.taskAdapter.notifyDataSetChanged();
        }
    }
}
