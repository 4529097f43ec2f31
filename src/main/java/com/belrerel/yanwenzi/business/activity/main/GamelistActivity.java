/*
 * Shows a paged list of apps loaded in the background and keeps each row's download and install
 * state current from broadcasts. onCreate builds the views, then the handler, then requests page
 * 1. loadPage runs BoxService.loadApps on a new thread and passes it the handler; the handler,
 * created on the main thread, applies each result to appList and the adapter. appList is shared by
 * the adapter, the handler and the receiver, which edit rows in place and then call
 * notifyDataSetChanged. pageIndex starts at 1 and advances by one for each successful page.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter2.GameAdapter;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.business.service.BoxService;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GamelistActivity extends BaseActivity2 {
	private RelativeLayout topBar;
	private LinearLayout backLayout, changeButton;
	private ListView gameListView;
	/**
	 * Backing list handed to every GameAdapter this screen creates. It is cleared and refilled,
	 * never replaced, so the adapter built in initViews and any later one share the same list
	 * object.
	 */
	private List<AppModel> appList = new ArrayList<AppModel>();
	private GameAdapter adapter;
	private LoadingView loadingView;
	private Handler handler;

	private BoxService dataSource = BoxService.getInstance();
	private boolean noMoreData = false;
	private boolean loading = false;
	/**
	 * pageSize is compared with the size of each returned page to detect the last one. pageIndex
	 * is the next page to request and counts from 1.
	 */
	private int pageSize = 20, pageIndex = 1, themeColor;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_list);
		this.initViews();
		this.initHandler();
		// Views must exist before refresh, because loadPage hides gameListView and shows
		// loadingView at once. The handler must exist before the worker thread posts to it.
		this.refresh();
		PreferenceUtil.putInt(this.getApplicationContext(), "checkgameflagnew", 0);
		// Registered here and unregistered in onDestroy, and the two calls must stay paired,
		// because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(downloadReceiver, downloadFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}

	/**
	 * The download service's and the package broadcasts that the game screens' receivers handle.
	 */
	static IntentFilter downloadFilter() {
		IntentFilter filter = new IntentFilter("downloadingaction");
		filter.addAction("downloadedaction");
		filter.addAction("downloadpauseaction");
		filter.addAction("addapplication");
		filter.addAction("deleteapplication");
		return filter;
	}

	/**
	 * 初始化每次生成的视图
	 */
	private void initViews() {
		// Falls back to the opaque ARGB value 0xFF9BD795 when no theme color has been saved.
		this.themeColor = PreferenceUtil.getInt(this.getApplicationContext(),
				"themecolor", 0xFF9BD795);
		this.topBar = (RelativeLayout) this.findViewById(R.id.game_top_bar);
		this.topBar.setBackgroundColor(themeColor);
		this.backLayout = (LinearLayout) this.findViewById(R.id.layout_back);
		this.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GamelistActivity.this.finish();
			}
		});
		this.changeButton = (LinearLayout) this.findViewById(R.id.btn_change);
		// The change button starts hidden. When shown, it reloads the current pageIndex with the
		// loading view visible and updateNewFlag set.
		this.changeButton.setVisibility(View.GONE);
		this.changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GamelistActivity.this.loadPage(GamelistActivity.this.pageSize,
						GamelistActivity.this.pageIndex, true, true);

			}
		});
		
		this.gameListView = (ListView) this.findViewById(R.id.game_listview);
		
		// Inflated with a null parent, so layout params from layout_footer's root are not applied.
		// Its progress bar and text are switched by the handler when the last page arrives.
		this.footerView = LayoutInflater.from(this).inflate(
				R.layout.layout_footer, null);
		this.footerProgress = (ProgressBar) this.footerView
				.findViewById(R.id.foot_loading);
		this.footerText = (TextView) this.footerView.findViewById(R.id.foot_txt);
		this.footerText.setTextColor(getResources().getColor(R.color.text_color));
		this.footerText.setTextSize(12);
		this.adapter = new GameAdapter(this, this.appList);
		this.gameListView.setAdapter(this.adapter);
		
		this.gameListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

			}
		});
		
		this.gameListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView listView,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView arg0, int arg1, int arg2,
							int arg3) {
					}
				});
		this.loadingView = (LoadingView) this.findViewById(R.id.layout_loading);
		// Tapping the no-data view starts over from page 1 through refresh.
		this.loadingView.setNodataClickListener(new LoadingView.NodataClickListener() {
            @Override
            public void onNodataClick() {
            	GamelistActivity.this.refresh();
            }
		});
	}

	/**
	 * 初始化回调函数
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that runs initHandler.
		// onCreate calls it on the main thread, so handleMessage may touch views.
		this.handler = new Handler() {

			public void handleMessage(Message msg) {
				GamelistActivity.this.loading = false;
				// arg1 chooses between replacing the list (value 1) and appending to it (any other
				// value); what chooses the outcome.
				int fromAction = msg.arg1;

				switch (msg.what) {
				// Success: msg.obj must be a List<AppModel>.
				case 1:
					List<AppModel> apps = (List<AppModel>) msg.obj;
					// On replace, a fresh GameAdapter is set, which also resets the list to its
					// top. Appends only notify the existing adapter.
					if (fromAction == 1) {
						GamelistActivity.this.appList.clear();
						GamelistActivity.this.appList.addAll(apps);
						GamelistActivity.this.adapter = new GameAdapter(GamelistActivity.this, GamelistActivity.this.appList);
						
						GamelistActivity.this.gameListView
								.setAdapter(GamelistActivity.this.adapter);
					} else {
						GamelistActivity.this.appList.addAll(apps);
						GamelistActivity.this.adapter
								.notifyDataSetChanged();
					}
					GamelistActivity.this.gameListView
							.setVisibility(View.VISIBLE);
					GamelistActivity.this.loadingView.hideLoading();
					// Advances after every successful page, e.g. from 1 to 2 after the first load,
					// so the next request asks for the following page.
					GamelistActivity.this.pageIndex++;
					
					// A short page marks the end. With pageSize 20, a page of 15 apps sets
					// noMoreData and swaps the footer spinner for the end text; a full page of 20
					// does not.
					if (apps.size() < GamelistActivity.this.pageSize) {
						GamelistActivity.this.noMoreData = true;
						GamelistActivity.this.footerProgress.setVisibility(View.GONE);
						GamelistActivity.this.footerText.setText("喵呜优品~");
					}
					break;
				// An empty result while replacing resets to page 1 and loads again with
				// updateNewFlag true. Otherwise the list is hidden and the no-data view is shown.
				case 0:
					GamelistActivity.this.loadingView.hideLoading();
					if (fromAction == 1) {
						GamelistActivity.this.pageIndex = 1;
						GamelistActivity.this.noMoreData = false;
						GamelistActivity.this.loadPage(
								GamelistActivity.this.pageSize,
								GamelistActivity.this.pageIndex, true, true);
					} else {
						GamelistActivity.this.gameListView.setVisibility(View.GONE);
						GamelistActivity.this.loadingView.showNoData();
					}
					break;
				// Failure shows the no-data view, where a tap retries through refresh, plus a
				// network error toast.
				case -1:
					GamelistActivity.this.gameListView.setVisibility(View.GONE);
					GamelistActivity.this.loadingView.showNoData();
					Toast.makeText(GamelistActivity.this.getApplicationContext(),
							R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 下载接收
	 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch finds the first row whose appid or package name matches, updates its
			// flags in place and stops. A broadcast for an app not in appList changes no row but
			// still notifies the adapter. startdownloadflag is 1 while downloading, 2 when paused
			// and 0 once downloaded.
			if (intent.getAction().equals("downloadingaction")) {
				Bundle mBundle = intent.getExtras();
				String appid = mBundle.getString("appid");
				int progress = mBundle.getInt("progress");
				for (int i = 0; i < GamelistActivity.this.appList.size(); i++) {
					AppModel model = GamelistActivity.this.appList.get(i);
					if (model.getAppid().equals(appid)) {
						model.setStartdownloadflag(1);
						model.setProgress(progress);
						GamelistActivity.this.appList.set(i, model);
						break;
					}
				}
				if (GamelistActivity.this.adapter != null) {
					GamelistActivity.this.adapter.notifyDataSetChanged();
				}
			}
			if (intent.getAction().equals("downloadedaction")) {
				Bundle mBundle = intent.getExtras();
				String appid = mBundle.getString("appid");
				for (int i = 0; i < GamelistActivity.this.appList.size(); i++) {
					AppModel model = GamelistActivity.this.appList.get(i);
					if (model.getAppid().equals(appid)) {
						model.setDownloadflag(1);
						model.setStartdownloadflag(0);
						GamelistActivity.this.appList.set(i, model);
						break;
					}
				}
				if (GamelistActivity.this.adapter != null) {
					GamelistActivity.this.adapter.notifyDataSetChanged();
				}
			}
			if (intent.getAction().equals("downloadpauseaction")) {
				Bundle mBundle = intent.getExtras();
				String appid = mBundle.getString("appid");
				for (int i = 0; i < GamelistActivity.this.appList.size(); i++) {
					AppModel model = GamelistActivity.this.appList.get(i);
					if (model.getAppid().equals(appid)) {
						model.setStartdownloadflag(2);
						GamelistActivity.this.appList.set(i, model);
						break;
					}
				}
				if (GamelistActivity.this.adapter != null) {
					GamelistActivity.this.adapter.notifyDataSetChanged();
				}
			}
			//监听应用的安装卸载动作，修改安装标志
			if (intent.getAction().equals("addapplication")) {
				Bundle mBundle = intent.getExtras();
				String packagename = mBundle.getString("packagename");
				if (StringUtils.isEmpty(packagename)) {
					return;
				}
				// The extra is read as prefix:package, e.g. package:com.example.game yields
				// com.example.game. An empty value, or one with no colon, is ignored.
				if (packagename.split(":").length < 2) {
					return;
				}
				packagename = packagename.split(":")[1];
				for (int i = 0; i < GamelistActivity.this.appList.size(); i++) {
					AppModel model = GamelistActivity.this.appList.get(i);
					if (model.getPackagename().equals(packagename)) {
						model.setInstallflag(1);
						GamelistActivity.this.appList.set(i, model);
						break;
					}
				}
				if (GamelistActivity.this.adapter != null) {
					GamelistActivity.this.adapter.notifyDataSetChanged();
				}
			}
			// Mirrors addapplication but clears installflag instead of setting it.
			if (intent.getAction().equals("deleteapplication")) {
				Bundle mBundle = intent.getExtras();
				String packagename = mBundle.getString("packagename");
				if (StringUtils.isEmpty(packagename)) {
					return;
				}
				if (packagename.split(":").length < 2) {
					return;
				}
				packagename = packagename.split(":")[1];
				for (int i = 0; i < GamelistActivity.this.appList.size(); i++) {
					AppModel model = GamelistActivity.this.appList.get(i);
					if (model.getPackagename().equals(packagename)) {
						model.setInstallflag(0);
						GamelistActivity.this.appList.set(i, model);
						break;
					}
				}
				if (GamelistActivity.this.adapter != null) {
					GamelistActivity.this.adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Starts over from page 1 with the loading view shown and updateNewFlag false.
	 */
	private void refresh() {
		this.pageIndex = 1;
		this.noMoreData = false;
		this.loadPage(this.pageSize, this.pageIndex, true, false);
	}

	/**
	 * 加载游戏列表
	 * @param pageSize 每页大小
	 * @param pageIndex 页码
	 * @param showLoading 是否显示加载状态
	 */
	private void loadPage(final int pageSize, final int pageIndex,final boolean showLoading,
			final boolean updateNewFlag) {
		if (showLoading) { //后续加载不需要
			this.gameListView.setVisibility(View.GONE);
			this.loadingView.showLoading();
		}

		// pageSize and pageIndex are passed as parameters, so the thread uses the values from call
		// time even if the fields change before it runs. Results reach the UI only through the
		// handler.
		new Thread() {
			public void run() {
				GamelistActivity.this.dataSource.loadApps(
						GamelistActivity.this.handler, pageSize, pageIndex, showLoading,
						updateNewFlag);
			}
		}.start();
	}
}
