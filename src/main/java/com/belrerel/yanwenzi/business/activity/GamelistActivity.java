/*
 * Lists downloadable apps. onCreate binds the empty appList to the adapter, creates the handler,
 * and starts loading page 1 with 40 items on a background thread. The single download receiver is
 * registered for four actions. loadApps shows only the loading panel until AppLoadHandler reports
 * back. The list and the adapter share appList, so updates to it are what the adapter displays.
 */
package com.belrerel.yanwenzi.business.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.AppListAdapter;
import com.belrerel.yanwenzi.business.manager.AppManager;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.common.util.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class GamelistActivity extends BaseActivity {

	// 顶部导航栏
	private RelativeLayout topBar;

	// 返回键
	private LinearLayout backLayout;

	// 应用下载监听
	BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
	ListView listView;

	List<AppModel> appList = new ArrayList<AppModel>();

	AppListAdapter appListAdapter;

	LinearLayout loadingLayout;
	LinearLayout resultLayout;
	TextView resultText;

	// 应用库管理对象
	AppManager appManager = AppManager.getInstance();

	// application异步
	Handler loadHandler;

	private int themeColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.game_list);
		initViews();
		initHandler();
		// Must follow initViews and initHandler, because loadApps touches the views immediately
		// and the load thread reports through loadHandler.
		loadApps(40, 1);

		// The same receiver is registered four times, once per action, instead of once with a
		// filter holding all four actions.
		this.registerReceiver(downloadReceiver, new IntentFilter("downloadingaction"));
		this.registerReceiver(downloadReceiver, new IntentFilter("downloadedaction"));
		this.registerReceiver(downloadReceiver, new IntentFilter("addapplication"));
		this.registerReceiver(downloadReceiver, new IntentFilter("deleteapplication"));
	}

	private void initViews() {
		// The theme colour is read only once, at creation; unlike the other screens, a later theme
		// change is not applied while this activity lives.
		themeColor = PrefHelper.getInt(getApplicationContext(), "themecolor", -12274792);
		// 顶部导航栏
		topBar = (RelativeLayout) this.findViewById(R.id.game_top_bar);
		topBar.setBackgroundColor(themeColor);

		// 返回键
		this.backLayout = (LinearLayout) this.findViewById(R.id.layout_back);
		this.backLayout.setOnClickListener(new GameBackListener(this));

		// 应用列表
		listView = (ListView) this.findViewById(R.id.game_listview);

		appListAdapter = new AppListAdapter(GamelistActivity.this, appList);
		listView.setAdapter(appListAdapter);

		loadingLayout = (LinearLayout) this.findViewById(R.id.layout_loading);
		resultLayout = (LinearLayout) this.findViewById(R.id.layout_result);
		resultText = (TextView) this.findViewById(R.id.layout_result_text);
		resultLayout.setOnClickListener(new ResultClickListener(this));
	}

	/**
	 * 初始化一些句柄
	 */
	private void initHandler() {

		// 应用加载异步
		loadHandler = new AppLoadHandler(this);
	}

	/**
	 * 加载应用列表
	 * 
	 * @param count
	 *            每页数量
	 * @param page
	 *            页码
	 */
	private void loadApps(int count, int page) {
		// Hides the list and the result panel so that only the loading panel shows while the
		// thread runs.
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);

		new AppLoadThread(this, count, page).start();
	}

}
