/*
 * Shows one channel's header (tag and a summary that can collapse to a five-line preview) above a
 * paged list of its posts. Each page is fetched on a background thread through PostApi, and the
 * result comes back to a Handler on the main thread. The paging state (currentPage, allLoaded,
 * loadingMore) is shared by several parts: the scroll listener, pull-to-refresh, the broadcast
 * receiver and the handler. Only the handler advances the page and clears the in-flight flag. A
 * "more" dialog toggles local collect and report records in ChannelPostDao and mirrors them to the
 * server. Broadcasts from other screens reload the list, drop a deleted post or adjust like and
 * comment counts.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.adapter.CollectAdapter;
import com.belrerel.yanwenzi.business.adapter.PostAdapter;
import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChannelDetailsActivity extends BaseActivity2 implements View.OnClickListener {
	private PostAdapter adapter;
	private List<PostModel> postList = new ArrayList<>();
	private ChannelModel channel = new ChannelModel();
	private View footerView;
	private LoadingView loadingView;
	private SwipeRefreshLayout swipeRefresh;
	private ListView listView;
	private RelativeLayout topBar;
	private LinearLayout backLayout, sendPostLayout, moreLayout, dividerLayout, summaryLayout, shortSummaryLayout;
	private TextView titleView, tagView, summaryView, shortSummaryView, footText, fullContentView, shortContentView;
	private ProgressBar footProgress;
	private Handler handler;
	private Dialog moreDialog;
	private View headerView;
	/**
	 * Page length requested from PostApi; a returned page shorter than this marks the end of the
	 * channel's posts.
	 */
	private int pageSize = 20;
	/**
	 * Next page to request; reset to 1 on refresh or reload, and incremented only after a page
	 * arrives.
	 */
	private int currentPage = 1;
	private PostActionReceiver actionReceiver;
	/**
	 * loadingMore stops a second scroll-triggered request while one is in flight; allLoaded stops
	 * paging until a refresh resets it.
	 */
	private boolean summaryTrimmed = false, allLoaded = false, loadingMore = false;
	/**
	 * Set to 0 or 1 each time the more dialog is built, so item clicks act on the DAO state at
	 * that moment.
	 */
	private int collectedFlag = 0, reportedFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_channel_details);
		initViews();
		initListeners();
		// The handler must exist before loadChannelFromIntent starts the first load, because that
		// load hands handler to PostApi.
		initHandler();
		loadChannelFromIntent();
		// Each registerAction call adds another filter to the same receiver object, and the single
		// unregisterReceiver in onDestroy removes all of them.
		actionReceiver = new PostActionReceiver(this);
		actionReceiver.registerAction("updatepostlistflag");
		actionReceiver.registerAction("deletepostaction");
		actionReceiver.registerAction("postupdateaction");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
	}

	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.channel_top_bar);
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());

		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		sendPostLayout = (LinearLayout) findViewById(R.id.btn_sendpost);
		moreLayout = (LinearLayout) findViewById(R.id.channel_more);

		headerView = LayoutInflater.from(this).inflate(R.layout.fun_channel_details_head, null);

		titleView = (TextView) headerView.findViewById(R.id.channel_details_title);
		titleView.setBackgroundResource(ThemeHelper.getButtonBackground());
		tagView = (TextView) headerView.findViewById(R.id.channel_details_tag);
		tagView.setTextColor(ThemeHelper.getThemeColor());
		tagView.setOnClickListener(this);
		summaryView = (TextView) headerView.findViewById(R.id.channel_details_summary);

		summaryLayout = (LinearLayout) headerView.findViewById(R.id.layout_summary);
		shortSummaryLayout = (LinearLayout) headerView.findViewById(R.id.layout_shortsummary);

		shortSummaryView = (TextView) headerView.findViewById(R.id.channel_details_shortsummary);
		fullContentView = (TextView) headerView.findViewById(R.id.tv_fullContent);
		shortContentView = (TextView) headerView.findViewById(R.id.tv_shortContent);
		fullContentView.setTextColor(ThemeHelper.getThemeColor());
		shortContentView.setTextColor(ThemeHelper.getThemeColor());

		loadingView = (LoadingView) findViewById(R.id.loadingView);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_post);
		swipeRefresh.setColorScheme(R.color.loading_color2, R.color.loading_color1, R.color.loading_color2, R.color.loading_color1);

		listView = (ListView) findViewById(R.id.lv_post);

		footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
		footProgress = (ProgressBar) footerView.findViewById(R.id.foot_loading);
		footText = (TextView) footerView.findViewById(R.id.foot_txt);
		footText.setTextColor(getResources().getColor(R.color.text_color));
		footText.setTextSize(13);
		// The list positions come out as header 0, posts 1 to postList.size(), then the footer
		// last; the item click listener relies on this layout.
		listView.addFooterView(footerView);

		adapter = new PostAdapter(this, postList);

		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

		dividerLayout = (LinearLayout) headerView.findViewById(R.id.channel_dividline);
		dividerLayout.setBackgroundColor(ThemeHelper.getThemeColor());
	}

	private void initListeners() {
		backLayout.setOnClickListener(this);
		sendPostLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		fullContentView.setOnClickListener(this);
		shortContentView.setOnClickListener(this);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh empties the list and requests page 1 without the full-screen loading
				// view; loadPosts marks page 1 as a refresh for PostApi.
				if (NetworkUtil2.isNetworkAvailable(getApplicationContext())) {
					swipeRefresh.setRefreshing(true);
					postList.clear();
					adapter.notifyDataSetChanged();
					currentPage = 1;
					allLoaded = false;
					loadPosts(channel.getChannelId(), pageSize, 1, false);
				} else {
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the last row
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the header and footer, so this fires when the footer row
					// is visible. The request uses currentPage, which the handler has already
					// advanced past the last page received.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && !allLoaded && !loadingMore) {
						loadingMore = true;
						loadPosts(channel.getChannelId(), pageSize, currentPage, false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and position size+1 is the footer, so both are ignored.
				// Clicking list position 3, for example, opens postList.get(2).
				if (position == 0 || position > postList.size()) return;
				MobclickAgent.onEvent(ChannelDetailsActivity.this, "c_post_details");
				Intent postDetailsIntent = new Intent(ChannelDetailsActivity.this, PostDetailsActivity.class);
				postDetailsIntent.putExtra("postmodel", postList.get(position - 1));
				startActivity(postDetailsIntent);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.btn_sendpost:
				if (LoginHelper.checkLogin(this, true)) {
					Intent sendPostIntent = new Intent(this, PostWriteActivity.class);
					sendPostIntent.putExtra("channelid", channel.getChannelId());
					startActivity(sendPostIntent);
				}
				break;
			case R.id.channel_more:
				showMoreDialog(this);
				break;
			case R.id.tv_shortContent:
				summaryLayout.setVisibility(View.GONE);
				shortSummaryLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_fullContent:
				summaryLayout.setVisibility(View.VISIBLE);
				shortSummaryLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message ends the in-flight state, so a failed or empty load does not block
				// later scroll loads.
				loadingMore = false;
				switch (msg.what) {
					case 1:
						List<PostModel> tempList = (List<PostModel>) msg.obj;
						postList.addAll(tempList);
						adapter.notifyDataSetChanged();
						// After page 1 arrives with 20 posts, currentPage becomes 2 for the next
						// scroll. If instead 12 posts arrive, 12 < 20 sets allLoaded and the
						// footer shows the end-of-list text.
						currentPage++;
						if (tempList.size() < pageSize) {
							allLoaded = true;
							footProgress.setVisibility(View.GONE);
							footText.setText("以上为全部帖子");
						}
						swipeRefresh.setVisibility(View.VISIBLE);
						swipeRefresh.setRefreshing(false);
						loadingView.hideLoading();
						break;
					case -1:
						Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
						// Failure shows a toast, then falls through to message 0. That sets
						// allLoaded, so scrolling stops requesting pages until a refresh or reload
						// resets paging.
						handler.sendEmptyMessage(0);
						break;
					case 0:
						swipeRefresh.setVisibility(View.VISIBLE);
						swipeRefresh.setRefreshing(false);
						loadingView.hideLoading();
						// Message 0 ends all loading indicators and shows the empty-list footer
						// text. The receiver also sends it when the last post is deleted.
						allLoaded = true;
						footProgress.setVisibility(View.GONE);
						footText.setText("暂无帖子");
						break;
					default:
						break;
				}
			}
		};
	}

	private void loadChannelFromIntent() {
		Bundle bundle = getIntent().getExtras();
		// Without a channel extra nothing is shown or loaded, and channel stays the default model
		// created with the field.
		if (bundle.containsKey("channel")) {
			channel = (ChannelModel) bundle.getSerializable("channel");
			tagView.setText("频道名称：" + channel.getChannelTag());
			summaryView.setText(channel.getChannelSummary());
			shortSummaryView.setText(channel.getChannelSummary());
			// Line counts are only known once the text has been laid out, so trimming waits for a
			// pre-draw pass. summaryTrimmed makes it happen once, although the listener stays
			// attached and runs before every draw.
			shortSummaryView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (!summaryTrimmed) {
						int lineCount = shortSummaryView.getLineCount();
						if (lineCount > 5) {
							// getLineEnd(4) is the end of the fifth line (0-based). If it ends at
							// character 140, the first 137 characters are kept and "..." is
							// appended, so the result still fits in five lines.
							int index = shortSummaryView.getLayout().getLineEnd(4);
							String tempString = shortSummaryView.getText().subSequence(0, index - 3) + "...";
							shortSummaryView.setText(tempString);
						} else {
							// With five lines or fewer nothing is hidden, so the control that
							// expands to the full summary is removed.
							fullContentView.setVisibility(View.GONE);
						}
						summaryTrimmed = true;
					}
					// Returning true lets the current draw proceed.
					return true;
				}
			});
			// The channel is passed to ChannelPostDao.updateChannelPostNumber only when its update
			// count exceeds its stored post count.
			if (channel.getPostUpdateNumber() > channel.getPostNumber()) {
				saveChannelCollect(channel);
			}
			loadPosts(channel.getChannelId(), pageSize, 1, true);
		}
	}

	/**
	 * The pageSize parameter hides the field of the same name. The showLoading flag swaps in the
	 * full-screen loading view; a page 1 load is a refresh for PostApi.
	 */
	private void loadPosts(final int channelId, final int pageSize, final int page, final boolean showLoading) {
		if (showLoading) {
			swipeRefresh.setVisibility(View.GONE);
			loadingView.showLoading();
		}
		// A new thread is started for every call. Results return through handler, which was
		// created on the main thread in onCreate, so handleMessage can touch views.
		new Thread() {
			public void run() {
				PostApi.getInstance().loadPosts(handler, channelId, pageSize, page, page == 1);
			}
		}.start();
	}

	private void showMoreDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View collectboxView = LayoutInflater.from(context).inflate(R.layout.dialog_collect, null);
		ListView listview = (ListView) collectboxView.findViewById(R.id.dialog_collect_item);
		listview.setDivider(new ColorDrawable(ThemeHelper.getThemeColor()));
		listview.setDividerHeight(DensityUtil.dpToPx(MyApplication.getInstance(), 1));
		List<String> itemDatas = new ArrayList<>();
		String[] itemArray = {"收藏", "举报"};
		for (int index = 0; index < itemArray.length; index++) {
			itemDatas.add(itemArray[index]);
		}
		// Both flags are cleared and then set from the DAO, so the two labels and the click
		// behaviour always match the current stored collect and report state.
		collectedFlag = 0;
		reportedFlag = 0;
		if (ChannelPostDao.getInstance().hasChannel(channel.getChannelId())) {
			itemDatas.set(0, "取消收藏");
			collectedFlag = 1;
		}
		if (ChannelPostDao.getInstance().hasReport(channel.getChannelId(), 1)) {
			itemDatas.set(1, "已举报");
			reportedFlag = 1;
		}
		listview.setAdapter(new CollectAdapter(context, itemDatas));

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						// Collecting writes the channel locally first, then mirrors the change to
						// the server through collectChannel, which skips the server call when no
						// user is logged in.
						if (collectedFlag == 0) {
							ChannelPostDao.getInstance().insertChannel(channel);
							Toast.makeText(getApplicationContext(), R.string.addtocollect, Toast.LENGTH_SHORT).show();
							collectChannel(channel.getChannelId(), true);
							MobclickAgent.onEvent(ChannelDetailsActivity.this, "c_channel_collect");
						} else {
							ChannelPostDao.getInstance().deleteChannel(channel.getChannelId());
							Toast.makeText(getApplicationContext(), R.string.deletefromcollect, Toast.LENGTH_SHORT).show();
							collectChannel(channel.getChannelId(), false);
							// Other screens are told, through the channelid extra, which channel
							// was removed from the collection.
							Intent intent = new Intent();
							intent.setAction("deletechannelcollectflag");
							intent.putExtra("channelid", channel.getChannelId());
							sendBroadcast(intent);
						}
						break;
					case 1:
						// A channel already recorded as reported does nothing on click; a new
						// report is sent to the server and recorded locally only after the login
						// check passes.
						if (reportedFlag == 0) {
							if (LoginHelper.checkLogin(context, true)) {
								reportChannel(LoginHelper.getCurrentUserId(), channel.getChannelId(), "暂无内容");
								Toast.makeText(context, R.string.report, Toast.LENGTH_SHORT).show();
								ChannelPostDao.getInstance().insertReport(channel.getChannelId(), 1);
							}
						}
						break;
					default:
						break;
				}
				// The dialog closes after any item click, including a report click that did
				// nothing.
				moreDialog.dismiss();
			}
		});

		builder.setView(collectboxView);
		moreDialog = builder.create();
		if (!moreDialog.isShowing()) {
			moreDialog.show();
		}
		// The width is set after show(), using dpToPx to turn 220 dp into pixels for the device.
		WindowManager.LayoutParams params = moreDialog.getWindow().getAttributes();
		params.width = DensityUtil.dpToPx(context, 220);
		moreDialog.getWindow().setAttributes(params);
	}

	private void collectChannel(final int channelId, final boolean collect) {
		// The local DAO change has already been made by the caller; this only skips the server
		// sync when checkLogin reports no login.
		if (!LoginHelper.checkLogin(this, false)) return;
		new Thread() {
			public void run() {
				if (collect) {
					PostApi.getInstance().addFavorite(LoginHelper.getCurrentUserId(), channelId);
				} else {
					PostApi.getInstance().removeFavorite(LoginHelper.getCurrentUserId(), channelId);
				}
			}
		}.start();
	}

	private void reportChannel(final String userId, final int channelId, final String report) {
		new Thread() {
			public void run() {
				PostApi.getInstance().saveRecord(userId, channelId, report);
			}
		}.start();
	}

	private void saveChannelCollect(final ChannelModel channel) {
		new Thread() {
			public void run() {
				ChannelPostDao.getInstance().updateChannelPostNumber(channel);
			}
		}.start();
	}

	private void updatePostLike(final int postid, final int type) {
		// Broadcasts missing postid or type arrive here as 0 and are ignored.
		if (postid <= 0 || type <= 0) return;
		for (int index = 0; index < postList.size(); index++) {
			PostModel post = postList.get(index);
			if (post.getId() == postid) {
				// The like flag is recomputed from the DAO rather than toggled, so it matches the
				// stored like state whichever type arrived.
				post.setLikeflag(0);
				if (ChannelPostDao.getInstance().hasPostLike(post.getId())) post.setLikeflag(1);
				switch (type) {
					case 1:
						post.setLikes(post.getLikes() + 1);
						break;
					case 2:
						// Type 1 adds a like, type 2 removes one without going below zero (0 likes
						// stays 0), and type 3 adds a comment. Every post with a matching id is
						// updated.
						post.setLikes(post.getLikes() - 1 < 0 ? 0 : post.getLikes() - 1);
						break;
					case 3:
						post.setComments(post.getComments() + 1);
						break;
					default:
						break;
				}
				postList.set(index, post);
			}
		}
		// The adapter is refreshed only when there are posts to show.
		if (postList.size() > 0 && adapter != null) adapter.notifyDataSetChanged();
	}

	class PostActionReceiver extends BroadcastReceiver {
		/**
		 * Context used to register this receiver's filters.
		 */
		private Context context;

		public PostActionReceiver(Context context) {
			this.context = context;
		}

		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("updatepostlistflag")) {
				// A full reload from page 1 with the loading view, paging restarting as on refresh.
				postList.clear();
				adapter.notifyDataSetChanged();
				currentPage = 1;
				allLoaded = false;
				loadPosts(channel.getChannelId(), pageSize, 1, true);
			}
			// The list is rebuilt without every post matching the id. If none remain, message 0
			// switches the footer to the empty-list text and stops paging.
			if (intent.getAction().equals("deletepostaction")) {
				Bundle bundle = intent.getExtras();
				if (bundle.containsKey("postid")) {
					int postid = bundle.getInt("postid");
					List<PostModel> tempList = new ArrayList<>();
					for (int index = 0; index < postList.size(); index++) {
						if (postList.get(index).getId() != postid) tempList.add(postList.get(index));
					}
					postList.clear();
					postList.addAll(tempList);
					if (postList.size() == 0) handler.sendEmptyMessage(0);
					adapter.notifyDataSetChanged();
				}
			}
			if (intent.getAction().equals("postupdateaction")) {
				int postid = 0, type = 0;
				// Missing extras leave postid or type at 0, which updatePostLike rejects.
				if (intent.hasExtra("postid")) postid = intent.getIntExtra("postid", 0);
				if (intent.hasExtra("type")) type = intent.getIntExtra("type", 0);
				updatePostLike(postid, type);
			}
		}
	}
}
