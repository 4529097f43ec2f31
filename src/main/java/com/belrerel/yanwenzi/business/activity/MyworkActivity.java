/*
 * Shows the current user's own works as a list that loads more as it scrolls, plus a badge with
 * the number of new messages. loadWorks clears the list and asks for page 1. The scroll listener
 * asks for page + 1 when the last row comes into view, but only while hasMore is true and no
 * request is running. Work pages (what=0) and the message count (what=1) both come back as JSON
 * through one main-thread Handler. The handler appends items, updates page and hasMore from the
 * paging object, and clears the loading flag. The count is fetched again on every onResume, for
 * example after coming back from the message screen.
 */
package com.belrerel.yanwenzi.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.WorkAdapter;
import com.belrerel.yanwenzi.business.data.DataManager;
import com.belrerel.yanwenzi.business.manager.UserManager;
import com.belrerel.yanwenzi.business.model.Paging;
import com.belrerel.yanwenzi.business.model.UserInfo;
import com.belrerel.yanwenzi.business.model.WorkItem;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyworkActivity extends BaseActivity {
	private LinearLayout backLayout;

	private LinearLayout bgLayout;
	private FrameLayout messageLayout;
	LinearLayout messageBg;
	LinearLayout whiteLayout;
	TextView messageText;
	ProgressBar loadingBar;
	TextView noDataText;
	ListView listView;
	WorkAdapter adapter;

	Handler handler;
	List<WorkItem> items = new ArrayList<WorkItem>();
	UserInfo userInfo;

	private View footerView;
	ProgressBar footLoading;
	TextView footText;

	// 分页数据
	int loadedCount = 0;
	/**
	 * The last page number the server reported while more pages existed; the next request asks for
	 * page + 1.
	 */
	int page = 1;
	int pageSize = 10;
	/**
	 * True from the start of a next-page request until its reply is handled. It stops onScroll
	 * from firing duplicate requests while the user keeps scrolling at the bottom.
	 */
	boolean loading = false;
	/**
	 * Starts false, so no next page is requested until a reply says there is more.
	 */
	boolean hasMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywork);
		initViews();
		initHandler();
		loadWorks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadWorks sets userInfo in onCreate, so it is already known by the first onResume.
		if (userInfo != null && !StringHelper.isEmpty(userInfo.getUserId())) {
			// 获取消息数量
			fetchMessageCount(userInfo.getUserId());
		}
	}

	private void initViews() {
		bgLayout = (LinearLayout) findViewById(R.id.mywork_bg);
		bgLayout.setBackgroundColor(PrefHelper.getInt(getApplicationContext(),
				"themecolor", 0xff44b398));

		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		messageLayout = (FrameLayout) findViewById(R.id.layout_message);
		messageLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyworkActivity.this,
						MessageActivity.class);
				// The message screen returns 22 from its back button, but no onActivityResult here
				// reads it; the badge is refreshed by onResume instead.
				startActivityForResult(intent, 18);
			}
		});
		messageBg = (LinearLayout) findViewById(R.id.mywork_message_bg);
		messageBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the badge only hides it on this screen; the next fetch in onResume can
				// show it again.
				messageBg.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);
			}
		});
		messageBg.setVisibility(View.GONE);
		messageText = (TextView) findViewById(R.id.mywork_messge_txt);
		messageText.setVisibility(View.GONE);
		whiteLayout = (LinearLayout) findViewById(R.id.mywork_layout_white);
		loadingBar = (ProgressBar) findViewById(R.id.mywork_loading);
		noDataText = (TextView) findViewById(R.id.mywork_nodata);
		noDataText.setTextColor(PrefHelper.getInt(getApplicationContext(),
				"themecolor", 0xff44b398));

		listView = (ListView) findViewById(R.id.lv_work);
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer,
				null);
		// The footer counts as a list row, so totalItemCount in onScroll includes it. Its spinner
		// and text are switched by the handler.
		listView.addFooterView(footerView);
		footLoading = (ProgressBar) footerView.findViewById(R.id.foot_loading);
		footText = (TextView) footerView.findViewById(R.id.foot_txt);
		adapter = new WorkAdapter(MyworkActivity.this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 10 items plus the footer, totalItemCount is 11. When rows 4 to 10
				// are visible, firstVisibleItem 4 + visibleItemCount 7 = 11, which reaches the
				// total, so the bottom counts as reached.
				loadedCount = firstVisibleItem + visibleItemCount;
				// 滑动到底部后自动加载，判断listView已经最后触底
				if (loadedCount >= totalItemCount) {
					if (hasMore && !loading) {
						// Set before the request starts, so later onScroll calls during the same
						// fling do not start another one.
						loading = true;
						// 加载下一页数据
						fetchWorks(userInfo.getUserId(), pageSize, page + 1, false);
					}
				}
			}

		});
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					// 处理请求返回
					String json = (String) msg.obj;
					if (!StringHelper.isEmpty(json)) {
						try {
							JSONObject SourceJsonObject = new JSONObject(json);
							// success is read as a string and compared with "true", so both a JSON
							// boolean true and the string "true" pass.
							String success = SourceJsonObject
									.getString("success");
							if ("true".equals(success)) {
								String workAndLink = SourceJsonObject
										.getString("data");
								String paging = SourceJsonObject
										.getString("paging");
								List<WorkItem> tempItems = JSON.parseArray(
										workAndLink, WorkItem.class);
								Paging pagingJson = JSON.parseObject(paging,
										Paging.class);

								// page follows the server's paging.page only while more pages
								// exist. For example, a reply with page 2 and hasMore true sets
								// page to 2, so the next scroll asks for page 3.
								if (!pagingJson.isHasMore()) {
									hasMore = false;
								} else {
									hasMore = true;
									page = pagingJson.getPage();
								}
								if (tempItems != null && tempItems.size() > 0) {
									whiteLayout.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									footLoading.setVisibility(hasMore ? View.VISIBLE : View.GONE);
									footText.setVisibility(View.VISIBLE);
									// New items are appended to the shared list, so each page adds
									// to the rows already shown.
									items.addAll(tempItems);
									loading = false;
									adapter.setItems(items);
									adapter.notifyDataSetChanged();
								} else {
									// 1 一页都没有数据
									if (page == 1) {
										whiteLayout.setVisibility(View.VISIBLE);
										loadingBar.setVisibility(View.GONE);
										noDataText.setVisibility(View.VISIBLE);
										loading = false;
									} else {
										// 2 后面的页数没有数据
										footLoading.setVisibility(View.GONE);
										footText.setVisibility(View.VISIBLE);
										// 全部加载完毕
										loading = false;
									}
								}
							} else {
								// A success value other than "true" shows the no-data cover, even
								// when the reply is for a next-page load.
								whiteLayout.setVisibility(View.VISIBLE);
								loadingBar.setVisibility(View.GONE);
								noDataText.setVisibility(View.VISIBLE);
								loading = false;
							}
						} catch (JSONException e) {
							whiteLayout.setVisibility(View.VISIBLE);
							loadingBar.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
							loading = false;
						}
					} else {
						whiteLayout.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
						loading = false;
					}
				} else if (msg.what == 1) {
					// 获取消息数据的返回
					String json = (String) msg.obj;
					if (!StringHelper.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String count = jsonObject
									.getString("newmessagecount");
							int countInt = Integer.valueOf(count);
							if (countInt > 0) {
								messageBg.setVisibility(View.VISIBLE);
								messageText.setVisibility(View.VISIBLE);
								messageText.setText(countInt
										+ (countInt > 1 ? "条新消息" : "条新消息"));
							} else {
								messageBg.setVisibility(View.GONE);
								messageText.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							loading = false;
							messageBg.setVisibility(View.GONE);
							messageText.setVisibility(View.GONE);
						}
					}
				}
			}
		};
	}

	private void loadWorks() {
		// 获取User信息
		userInfo = UserManager.getInstance().getCurrentUser();
		if (userInfo != null) {
			// Cleared so that page 1 replaces the earlier rows instead of adding to them.
			items.clear();
			fetchWorks(userInfo.getUserId(), pageSize, 1, true);
			// 获取消息数量
			fetchMessageCount(userInfo.getUserId());
		}
	}

	/**
	 * reset decides whether the list is covered with the loading state. Only the first page does
	 * this; next pages keep the list visible and rely on the footer spinner.
	 */
	final void fetchWorks(String userId, int pageSize, int page, boolean reset) {
		// first switch to loading
		if (reset) {
			whiteLayout.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}

		new Thread() {
			public void run() {
				DataManager dataManager = DataManager.getInstance();
				String json = dataManager.getMyWork(userId, pageSize, page);

				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * The reply is tagged what=1, so handleMessage treats it as a message count rather than a page
	 * of works.
	 */
	private void fetchMessageCount(final String userId) {
		new Thread() {
			public void run() {
				DataManager dataManager = DataManager.getInstance();
				String json = dataManager.getNewMessageCount(userId);
				Message msg = Message.obtain();
				msg.what = 1;// 获取消息数量
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}.start();

	}
}
