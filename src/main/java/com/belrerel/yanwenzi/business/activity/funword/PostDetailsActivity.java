/*
 * Shows one post passed in through the launching intent, with its author, time, counts and text in
 * a list header and its comments paged beneath. Network work runs on new threads, and results come
 * back as messages to the Handler built in initHandler, whose what codes decide the UI changes:
 * appending a page, marking the end, handling a comment send and handling a post delete. The
 * scroll listener, pull-to-refresh, the handler and the inner broadcast receiver all share the
 * fields page, allLoaded, loadingMore and comments. Likes, collects and reports are written to
 * ChannelPostDao first, then synced to the server in the background, and broadcasts tell other
 * screens about the change. onCreate must build views, listeners and the handler before
 * loadPostFromIntent, which starts the first comment load.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.activity.main.UserdetailsActivity;
import com.belrerel.yanwenzi.business.adapter.CollectAdapter;
import com.belrerel.yanwenzi.business.adapter.CommentAdapter3;
import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.business.service.RecordService;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostDetailsActivity extends BaseActivity2 implements View.OnClickListener {

	private RelativeLayout topBar;
	private LinearLayout backLayout;
	private LinearLayout moreLayout;
	private ImageView userFace;
	private TextView userName;
	private TextView userDate;
	private TextView commentCount;
	private TextView likeCount;
	private TextView contentView;
	private LinearLayout commentLayout;
	private ListView commentList;
	private CommentAdapter3 commentAdapter;
	private SwipeRefreshLayout swipeRefresh;
	private EditText commentInput;
	private TextView sendButton;
	private LoadingView loadingView;

	private View footerView;
	private ProgressBar footProgress;
	private TextView footText;
	private View headerView;
	private ProgressDialog progressDialog;
	private Dialog moreDialog;
	/**
	 * The same list instance is given to CommentAdapter3, so every change is made in place with
	 * clear or addAll and then notifyDataSetChanged. Assigning a new list here would leave the
	 * adapter showing the old one.
	 */
	private List<CommentModel> comments = new ArrayList<CommentModel>();

	/**
	 * Starts as an empty PostModel and is replaced only when the extras hold postmodel, so later
	 * getId calls have an object even without that extra.
	 */
	private PostModel post = new PostModel();
	private CommentReceiver commentReceiver;
	/**
	 * loadingMore blocks a second scroll load while one is in flight. allLoaded stops scroll
	 * loading once a short or empty page has arrived.
	 */
	private boolean loadingMore = false;
	private boolean allLoaded = false;
	/**
	 * Also the threshold for spotting the last page: a returned page with fewer than 20 items
	 * marks the list as fully loaded.
	 */
	private int pageSize = 20;
	/**
	 * The next page to request. It is reset to 1 on refresh, after a send and on a comment-update
	 * broadcast, and it is incremented only when a page arrives.
	 */
	private int page = 1;
	// Comments sent from this screen, added to the stored comment count for display.
	private int sentComments = 0;
	private LinearLayout likeLayout;
	private ImageView likeImage;
	/**
	 * Flags set to 0 or 1 each time the more dialog is built. They record whether the post was
	 * already collected or reported, and the item click reads them.
	 */
	private int collected = 0;
	private int reported = 0;
	private Handler handler;
	private LinearLayout divideLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_post_details);
		initViews();
		initListeners();
		// initHandler must come before loadPostFromIntent, because the first comment load hands
		// the handler field to a background thread.
		initHandler();
		loadPostFromIntent();

		// 评论更新监听器
		commentReceiver = new CommentReceiver(this);
		// Each registerAction call registers this same receiver instance again, with a filter for
		// one action.
		commentReceiver.registerAction("commentupdateflag");
		commentReceiver.registerAction("commentdeteleaction");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(commentReceiver);
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so it stays up until the handler dismisses it on a result message.
		progressDialog.setCancelable(false);
		
		topBar = (RelativeLayout) findViewById(R.id.post_top_bar);
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		commentLayout = (LinearLayout) findViewById(R.id.layout_comment);
		moreLayout = (LinearLayout) findViewById(R.id.post_more);
		headerView = LayoutInflater.from(this).inflate(R.layout.fun_post_details_head, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_comment_footer, null);
		footProgress = (ProgressBar) footerView.findViewById(R.id.foot_loading);
		footText = (TextView) footerView.findViewById(R.id.foot_txt);
		userFace = (ImageView) headerView.findViewById(R.id.image_userface);
		userName = (TextView) headerView.findViewById(R.id.tv_username);
		userName.setTextColor(ThemeHelper.getThemeColor());
		userDate = (TextView) headerView.findViewById(R.id.tv_userdate);
		userDate.setTextColor(ThemeHelper.getThemeColor());
		commentCount = (TextView) headerView.findViewById(R.id.post_comments);
		likeCount = (TextView) headerView.findViewById(R.id.post_likes);
		contentView = (TextView) headerView.findViewById(R.id.post_content);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_post_comment);
		swipeRefresh.setColorScheme(R.color.loading_color2, R.color.loading_color1, R.color.loading_color2, R.color.loading_color1);
		commentList = (ListView) findViewById(R.id.lv_post_comment);
		commentAdapter = new CommentAdapter3(this, comments);
		// The header and footer are added before setAdapter, which older ListView versions
		// require. Both count as list items, so the item at position 0 is the header.
		commentList.addHeaderView(headerView);
		commentList.addFooterView(footerView);
		commentList.setAdapter(commentAdapter);
		commentInput = (EditText) findViewById(R.id.ed_comment);
		sendButton = (TextView) findViewById(R.id.post_sendcomment);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		likeLayout = (LinearLayout) findViewById(R.id.layout_post_like);
		likeImage = (ImageView) findViewById(R.id.post_like_image);
		divideLine = (LinearLayout) headerView.findViewById(R.id.post_divideline);
		divideLine.setBackgroundColor(ThemeHelper.getThemeColor());
	}

	private void initListeners() {
		backLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetworkUtil2.isNetworkAvailable(getApplicationContext())) {
					swipeRefresh.setRefreshing(true);
					// A refresh restarts paging from page 1 and empties the list first. The load
					// passes showLoading false, so the list stays visible behind the spinner.
					page = 1;
					allLoaded = false;
					comments.clear();
					commentAdapter.notifyDataSetChanged();
					loadComments(post.getId(), pageSize, page, false);
				} else {
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});

		commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// When the box gains focus without a logged-in user, checkLogin is called with
					// true and focus is removed, so no text can be typed.
					if (!LoginHelper.checkLogin(PostDetailsActivity.this, true)) {
						commentInput.clearFocus();
					}
				}
			}
		});

		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastIndex = view.getCount() - 1; // 列表最后一项（含头部和底部的view）的索引值
				// With 20 comments plus the header and footer, getCount is 22 and lastIndex is 21.
				// A load starts only when scrolling stops with the footer visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == lastIndex) {
					if (!allLoaded && !loadingMore) {
						if (NetworkUtil2.isNetworkAvailable(PostDetailsActivity.this)) {
							loadingMore = true;
							footProgress.setVisibility(View.VISIBLE);
							footText.setText("正在加载...");

							loadComments(post.getId(), pageSize, page, false);
						} else {
							Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			/*
			 * firstVisibleItem: 表示在当前屏幕显示的第一个listItem在整个listView里面的位置（下标从0开始) visibleItemCount: 表示在当前屏幕可以见到的listItem(部分显示的也算)总数  totalItemCount:表示整个listView的总数 
			 */
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_post_like:
			int type;
			// The local DAO record decides the direction. If it has a like, the like is removed
			// and the count drops; if not, a like is added and the count rises. The screen updates
			// at once, and the server call runs after it without waiting for a result.
			if (ChannelPostDao.getInstance().hasPostLike(post.getId())) {
				ChannelPostDao.getInstance().deletePostLike(post.getId());
				// Clamped at zero: 5 likes becomes 4, but 0 stays 0.
				long likes = (post.getLikes() - 1 >= 0) ? post.getLikes() - 1 : 0;
				likeCount.setText(CountFormatter.formatCount(likes));
				post.setLikes(likes);
				new Thread() {
					@Override
					public void run() {
						PostApi.getInstance().unlikePost(post.getId());
					}
				}.start();
				likeImage.setImageResource(R.drawable.fun_unlike);
				type = 2;
			} else {
				ChannelPostDao.getInstance().insertPostLike(post.getId());
				long likes = post.getLikes() + 1;
				likeCount.setText(CountFormatter.formatCount(likes));
				post.setLikes(likes);
				new Thread() {
					@Override
					public void run() {
						PostApi.getInstance().likePost(post.getId());
					}
				}.start();
				likeImage.setImageResource(R.drawable.fun_like);
				type = 1;
			}

			// 发送广播接受者
			Intent intent = new Intent();
			// The type extra is 1 for a like and 2 for an unlike; the handler sends 3 after a
			// comment succeeds.
			intent.setAction("postupdateaction");
			intent.putExtra("postid", post.getId());
			intent.putExtra("type", type);
			sendBroadcast(intent);

			break;
		case R.id.post_more:
			showMoreDialog(PostDetailsActivity.this);
			break;
		case R.id.post_sendcomment:
			// Whitespace-only input is trimmed to empty and rejected with a toast before the login
			// check.
			String commentContent = commentInput.getText().toString().trim();
			if (StringUtils.isEmpty(commentContent)) {
				Toast.makeText(getApplicationContext(), "请填写评论内容~", Toast.LENGTH_SHORT).show();
				break;
			}
			String currentUserId = LoginHelper.getCurrentUserId();
			// Without a logged-in user id nothing is sent.
			if (!StringUtils.isEmpty(currentUserId)) {
				sendComment(post.getId(), currentUserId, "", commentContent);
			}
			break;
		}
	}

	private void initHandler() {
		// Created with no looper argument in onCreate, so it runs on the main thread, and messages
		// posted from the worker threads can update views here.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Cleared on every message, including send and delete results, not only on page
				// results.
				loadingMore = false;
				switch (msg.what) {
				// 请求失败
				case -1:
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					// After a failed request the handler posts 0 to itself, which shows the list
					// and the empty footer and sets allLoaded.
					handler.sendEmptyMessage(0);
					break;
				// 评论分页成功
				case 1:
					List<CommentModel> tempList = (List<CommentModel>) msg.obj;
					// Pages are appended in arrival order. Example: 45 comments come as 20, 20 and
					// 5; the third page is under 20, so allLoaded is set, and page ends at 4.
					comments.addAll(tempList);
					page++;
					commentAdapter.notifyDataSetChanged();
					if (tempList.size() < pageSize) {
						footProgress.setVisibility(View.GONE);
						footText.setText(R.string.comment_all);
						allLoaded = true;
					}
					// These visibility steps undo the hiding done by a showLoading load, and they
					// repeat harmlessly for later pages.
					swipeRefresh.setVisibility(View.VISIBLE);
					swipeRefresh.setRefreshing(false);
					loadingView.hideLoading();
					commentLayout.setVisibility(View.VISIBLE);
					break;
				// 无评论，都加载完毕
				case 0:
					// Sets allLoaded, so no later scroll load starts until a refresh, a send or a
					// comment-update broadcast resets it.
					swipeRefresh.setVisibility(View.VISIBLE);
					swipeRefresh.setRefreshing(false);
					loadingView.hideLoading();
					commentLayout.setVisibility(View.VISIBLE);
					footProgress.setVisibility(View.GONE);
					footText.setText("暂无评论~");
					allLoaded = true;
					break;
				// 评论成功
				case 136:
					progressDialog.dismiss();
					// 发送广播接受者
					Intent update = new Intent();
					update.setAction("postupdateaction");
					update.putExtra("postid", post.getId());
					update.putExtra("type", 3);
					sendBroadcast(update);
					Toast.makeText(getApplicationContext(), "评论成功~", Toast.LENGTH_SHORT).show();
					commentInput.setText("");
					comments.clear();
					commentAdapter.notifyDataSetChanged();
					page = 1;
					allLoaded = false;
					// The increment runs before the addition: with a stored count of 7, the first
					// send shows 8 and the second shows 9.
					commentCount.setText(CountFormatter.formatCount(post.getComments() + (++sentComments)));
					// After a successful send the list is rebuilt from page 1 rather than
					// appending, so the new comment shows in server order. The shown count is
					// the stored count plus every comment sent from this screen.
					loadComments(post.getId(), pageSize, 1, false);
					MobclickAgent.onEvent(PostDetailsActivity.this, "c_postcomment");
					break;
				// 评论失败
				case 137:
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "评论失败~", Toast.LENGTH_SHORT).show();
					break;
				// 删除帖子
				case 65793:
					// On success the post id is broadcast to other screens and this screen closes
					// itself.
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "帖子删除成功~", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction("deletepostaction");
					intent.putExtra("postid", post.getId());
					sendBroadcast(intent);
					finish();
					break;
				// 删除失败
				case 65794:
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "帖子删除失败，请重试~", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void loadPostFromIntent() {
		// The extras bundle is read directly. When it lacks postmodel, nothing is shown and no
		// comments are loaded.
		Bundle bd = getIntent().getExtras();
		if (bd.containsKey("postmodel")) {
			post = (PostModel) bd.get("postmodel");
			ImageLoader imageLoader = new ImageLoader(this, R.drawable.login_userface, true);

			if (post.getUser() != null) {
				// The avatar URL is ApiUrls.primaryHost joined to the user's face path. Name and
				// avatar are skipped when the post has no user.
				imageLoader.displayImage(ApiUrls.primaryHost + post.getUser().getUserface(), userFace);
				userName.setText(post.getUser().getNickname());
			}

			try {
				if (!StringUtils.isEmpty(post.getCreatetime())) {
					// The parsed time is formatted again without seconds. A parse failure blanks
					// the field, and an empty createtime leaves the layout's text.
					Date date = DateUtil.parse2(post.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
					userDate.setText(DateUtil.format2(date, "yyyy-MM-dd HH:mm"));
				}
			} catch (ParseException e) {
				userDate.setText("");
			}
			commentCount.setText(CountFormatter.formatCount(post.getComments()));
			likeCount.setText(CountFormatter.formatCount(post.getLikes()));
			contentView.setText(post.getContent());

			// The like icon follows the local DAO record, not any field of the post itself.
			if (!ChannelPostDao.getInstance().hasPostLike(post.getId())) {
				likeImage.setImageResource(R.drawable.fun_unlike);
			} else {
				likeImage.setImageResource(R.drawable.fun_like);
			}

			userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserDetails(post.getUser());
				}
			});

			userFace.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserDetails(post.getUser());
				}
			});

			userDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserDetails(post.getUser());
				}
			});

			// The first load passes showLoading true, so the list and comment bar stay hidden
			// until the handler gets message 1 or 0.
			loadComments(post.getId(), pageSize, 1, true);
		}
	}

	private void loadComments(final int postId, final int size, final int pageNo, final boolean showLoading) {
		if (showLoading) {
			// When showLoading is true, the list and comment bar are hidden and the loading view
			// shown; the handler reverses this on a result.
			swipeRefresh.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			loadingView.showLoading();
		}
		new Thread() {
			@Override
			public void run() {
				// The handler is passed along so PostApi can post its result message back to the
				// main thread.
				PostApi.getInstance().loadComments(handler, postId, size, pageNo, showLoading);
			}
		}.start();

	}

	private void sendComment(final int postId, final String userId, final String replyId, final String content) {
		progressDialog.setMessage("评论提交中...");
		progressDialog.show();
		// The keyboard is hidden before the submit thread starts; the dialog stays until message
		// 136, 137 or -1 dismisses it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
		new Thread() {
			@Override
			public void run() {
				// The reply id is always the empty string from onClick.
				PostApi.getInstance().submitComment(handler, postId, userId, replyId, content);
			}
		}.start();
	}

	/**
	 * Asks the server to delete the post owned by userId. The handler expects 65793 on a
	 * successful delete and 65794 on failure.
	 */
	private void submitRequest(final String userId, final int postId) {
		progressDialog.setMessage("请求提交中...");
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				RecordService.getInstance().deletePost(handler, userId, postId);
			}
		}.start();
	}

	/**
	 * Runs in the background with no handler, so there is no result message and no error is shown.
	 */
	private void reportPost(final String userId, final int postId, final String type) {
		new Thread() {
			@Override
			public void run() {
				RecordService.getInstance().saveRecord(userId, postId, type);
			}
		}.start();
	}

	private void showMoreDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_collect, null);
		ListView collectLV = (ListView) layout.findViewById(R.id.dialog_collect_item);
		collectLV.setDivider(new ColorDrawable(ThemeHelper.getThemeColor()));
		collectLV.setDividerHeight(DensityUtil.dip2px(MyApplication.getInstance(), 1f));

		final List<String> optionItems = new ArrayList<String>();
		String[] options = { "收藏", "举报" };
		for (int i = 0; i < options.length; i++) {
			optionItems.add(options[i]);
		}

		// init item
		collected = 0;
		reported = 0;
		if (ChannelPostDao.getInstance().hasPost(post.getId())) {
			optionItems.set(0, "取消收藏");
			collected = 1;
		}

		// The same value 2 is passed to hasReport here and to insertReport when reporting, so the
		// two calls match.
		if (ChannelPostDao.getInstance().hasReport(post.getId(), 2)) {
			optionItems.set(1, "已举报");
			reported = 1;
		}

		if (LoginHelper.checkLogin(context, false)) {
			// The delete entry is added at index 2 only when a logged-in user's id equals the post
			// owner's id, so position 2 can only be clicked by the owner.
			if (post.getUser() != null && LoginHelper.getCurrentUserId().equals(post.getUser().getId())) {
				optionItems.add("删除");
			}
		}

		CollectAdapter ca = new CollectAdapter(context, optionItems);
		collectLV.setAdapter(ca);

		collectLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {
				case 0:
					// 收藏/取消收藏
					if (collected == 0) {
						ChannelPostDao.getInstance().insertPost(post);
						Toast.makeText(getApplicationContext(), R.string.addtocollect, Toast.LENGTH_SHORT).show();
						updateCollect(post.getId(), true);
						MobclickAgent.onEvent(PostDetailsActivity.this, "c_post_collect");
					} else {
						ChannelPostDao.getInstance().deletePost(post.getId());
						Toast.makeText(getApplicationContext(), R.string.deletefromcollect, Toast.LENGTH_SHORT).show();
						updateCollect(post.getId(), false);

						// 取消收藏，发送广播接受者
						Intent intent = new Intent();
						intent.setAction("deletepostcollectflag");
						intent.putExtra("postid", post.getId());
						sendBroadcast(intent);
					}
					break;
				case 1:
					// 举报
					if (reported == 0) {
						// A report needs login, passing true, and is recorded locally right after
						// the background request starts, so the next menu shows it as done.
						if (LoginHelper.checkLogin(context, true)) {
							reportPost(LoginHelper.getCurrentUserId(), post.getId(), "暂无内容");
							Toast.makeText(context, R.string.report, Toast.LENGTH_SHORT).show();
							ChannelPostDao.getInstance().insertReport(post.getId(), 2);
						}
					}
					break;
				case 2:
					// 删除帖子
					submitRequest(LoginHelper.getCurrentUserId(), post.getId());
					break;
				}
				// The dialog is dismissed after every item, including a report skipped because it
				// was already made.
				moreDialog.dismiss();
			}
		});
		builder.setView(layout);
		moreDialog = builder.create();
		if (!moreDialog.isShowing()) {
			moreDialog.show();
		}
		// The window width is set to 220 dp converted to pixels after show, once the dialog's
		// window is in use.
		WindowManager.LayoutParams lp = moreDialog.getWindow().getAttributes();
		lp.width = DensityUtil.dip2px(context, 220);
		moreDialog.getWindow().setAttributes(lp);
	}

	/***
	 * 更新收藏
	 * 
	 * @param postId
	 * @param collect
	 */
	private void updateCollect(final int postId, final boolean collect) {
		// Unlike the report path, this passes false to checkLogin. When no one is logged in, only
		// the local DAO change made by the caller stays, with no server call.
		if (LoginHelper.checkLogin(this, false)) {
			new Thread() {
				@Override
				public void run() {
					if (collect) {
						PostApi.getInstance().collectPost(LoginHelper.getCurrentUserId(), postId);
					} else {
						PostApi.getInstance().uncollectPost(LoginHelper.getCurrentUserId(), postId);
					}
				}
			}.start();
		}
	}

	/***
	 * 进入用户详细信息页面
	 * 
	 * @param user
	 */
	private void openUserDetails(UserModel user) {
		// Opened with type 1 and the post's user, which may be null when the post came without
		// one.
		Intent intent = new Intent(this, UserdetailsActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	/***
	 * inner receiver, message maybe comes from other activity sending broadcastreceiver
	 */
	class CommentReceiver extends BroadcastReceiver {

		/**
		 * The context used to register; here it is always the activity itself.
		 */
		private Context mContext;

		public CommentReceiver(Context context) {
			this.mContext = context;
		}

		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			mContext.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A comment update elsewhere resets paging and reloads page 1 without the full-screen
			// loading view.
			if (intent.getAction().equals("commentupdateflag")) {
				allLoaded = false;
				page = 1;
				if (post != null) {
					comments.clear();
					commentAdapter.notifyDataSetChanged();
					loadComments(post.getId(), pageSize, page, false);
				}
			}
			
			if (intent.getAction().equals("commentdeteleaction")) {
				Bundle bd = intent.getExtras();
				// Only broadcasts carrying commentid change the list. An intent with no extras
				// gives a null bundle here.
				if (bd.containsKey("commentid")) {
					String commentId = bd.getString("commentid");
					List<CommentModel> tempComments = new ArrayList<CommentModel>();

					// remove commentId from list
					for (int i = 0; i < comments.size(); i++) {
						if (!comments.get(i).getId().equals(commentId)) {
							tempComments.add(comments.get(i));
						}
					}

					comments.clear();
					comments.addAll(tempComments);
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
