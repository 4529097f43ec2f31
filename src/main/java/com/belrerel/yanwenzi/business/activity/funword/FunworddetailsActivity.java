/*
 * Shows one funword passed in the launching intent, with its author, text and like, share and
 * comment counts in a list header, and pages its comments into the list below. Each network call
 * runs on a new thread through FunwordService, which reports back through the handler built in
 * initHandler. The handler's message codes drive the list, the footer and the paging flags. The
 * flags noMoreComments, loadingMore and currentPage are shared by the scroll listener, the handler
 * and the broadcast receiver, and each reload of page 1 resets them first. Likes, comments and
 * collects are announced to other screens with a funupdateflag broadcast.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.belrerel.yanwenzi.business.adapter.CommentAdapter;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.CountFormatter;
import com.belrerel.yanwenzi.business.helper.FunwordCollectDialog;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ShareHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FunworddetailsActivity extends BaseActivity2 {

	private ImageView userFaceImage,likeImage;
	private TextView usernameText, contentText, likeCountText, shareCountText,
			commentCountText;
	private LinearLayout userLayout;
	private RelativeLayout topBar;
	private LinearLayout backLayout, collectLayout,commentLayout,divideLine;
	private TextView sendCommentButton;
	private EditText commentEdit;
	private LinearLayout likeLayout, shareLayout;
	private ImageLoader imageLoader;
	private FunwordCollectDialog funwordHelper;
	private ProgressDialog progressDialog;
	private int themeColor;
	/**
	 * Registered for two actions in onCreate; the single unregister in onDestroy removes this
	 * receiver from both.
	 */
	private CommentReceiver receiver;

	private ListView commentListView;
	// 评论列表相关
	private View headerView, footerView;
	private ProgressBar footLoading;
	private TextView footText;
	private CommentAdapter commentAdapter;
	private Handler handler;
	private LoadingView loadingView;

	/**
	 * Backing list shared with commentAdapter. It is only changed in place with clear and addAll,
	 * so the adapter keeps seeing the same object.
	 */
	private List<CommentModel> comments = new ArrayList<CommentModel>();

	/**
	 * noMoreComments stops scroll paging once a short page, an empty page or a failure arrives.
	 * loadingMore blocks a second page request while one is running.
	 */
	private boolean noMoreComments = false, loadingMore = false;
	/**
	 * currentPage is the last page shown and grows only when a further page succeeds. type comes
	 * from the intent and is passed on to the user screen.
	 */
	private int currentPage = 1, pageSize = 20,type=0;
	// Comments sent from this screen, added to the stored comment count for display.
	private int sentComments = 0;
	// 数据
	private FunwordModel funword = new FunwordModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fun_details);
		initViews();
		initListeners();
		initHandler();
		initData();
		receiver = new CommentReceiver(this);
		receiver.registerAction("commentupdateflag");
		receiver.registerAction("commentdeteleaction");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A single unregister call drops both registrations made in onCreate.
		this.unregisterReceiver(receiver);
	}

	private void initViews() {
		imageLoader = new ImageLoader(this, R.drawable.login_userface, true);
		funwordHelper = new FunwordCollectDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		// Falls back to the given default color when no theme color is stored.
		themeColor = PreferenceUtil.getInt(this, "themecolor",
				-6563947);

		topBar = (RelativeLayout) this.findViewById(R.id.details_top_bar);
		topBar.setBackgroundColor(themeColor);
		backLayout = (LinearLayout) this.findViewById(R.id.layout_back);
		commentLayout = (LinearLayout) this.findViewById(R.id.layout_comment);
		loadingView = (LoadingView) this.findViewById(R.id.loadingView);

		headerView = LayoutInflater.from(this).inflate(R.layout.fun_details_head,null);
		collectLayout = (LinearLayout) headerView.findViewById(R.id.fun_addtocollect);
		likeLayout = (LinearLayout) headerView.findViewById(R.id.layout_like);
		shareLayout = (LinearLayout) headerView.findViewById(R.id.layout_share);
		userFaceImage = (ImageView) headerView.findViewById(R.id.image_userface);
		likeImage = (ImageView) headerView.findViewById(R.id.fun_like_img);
		usernameText = (TextView) headerView.findViewById(R.id.tv_username);
		usernameText.setTextColor(themeColor);
		contentText = (TextView) headerView.findViewById(R.id.fun_content);
		likeCountText = (TextView) headerView.findViewById(R.id.fun_likecount);
		shareCountText = (TextView) headerView.findViewById(R.id.fun_sharecount);
		commentCountText = (TextView) headerView.findViewById(R.id.fun_commentcount);
		commentListView=(ListView) this.findViewById(R.id.lv_comment);
		commentEdit=(EditText) this.findViewById(R.id.ed_comment);
		userLayout=(LinearLayout) headerView.findViewById(R.id.layout_user);
		commentAdapter = new CommentAdapter(this, comments);
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_comment_footer, null);
		footLoading = (ProgressBar) footerView.findViewById(R.id.foot_loading);
		footText = (TextView) footerView.findViewById(R.id.foot_txt);

		// Header and footer are added before setAdapter, so the list's item count includes both;
		// the scroll listener relies on that.
		commentListView.addHeaderView(headerView);
		commentListView.addFooterView(footerView);
		commentListView.setAdapter(commentAdapter);

		sendCommentButton = (TextView) this.findViewById(R.id.fun_details_sendcomment);
		
		divideLine=(LinearLayout)headerView.findViewById(R.id.divideline);
		divideLine.setBackgroundColor(ThemeHelper.getThemeColor());

	}

	private void initListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FunworddetailsActivity.this.finish();
			}
		});
		// 长按复制
		contentText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String contentStr = contentText.getText().toString();

				BaseActivity2.copySectionToClipboard(FunworddetailsActivity.this, contentStr);
				return true;
			}
		});

		// 检测用户登录情况
		commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// If the user is not logged in, focus is dropped so no comment can be typed.
					boolean isLogin = LoginHelper.checkLogin(
							FunworddetailsActivity.this, true);
					if (!isLogin) {
						commentEdit.clearFocus();
					}
				}
			}
		});
		userLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FunworddetailsActivity.this,UserdetailsActivity.class);
				intent.putExtra("type", type);
				// The author profile is built from the funword's author fields rather than loaded,
				// so the user screen opens with what this screen already holds.
				UserModel author = new UserModel();
				author.setId(funword.getAuthorId());
				author.setMyword(funword.getAuthorword());
				author.setNickname(funword.getAuthorName());
				author.setUserface(funword.getAuthorFace());
				author.setHousebg(funword.getAuthorbackground());
				intent.putExtra("user", author);
				startActivity(intent);
			}
		});

		// 收藏
		collectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				funwordHelper.showCollectDialog(FunworddetailsActivity.this,funword);
				// The broadcast is sent as soon as the dialog is shown and carries no funid or
				// type extras.
				Intent intent = new Intent();
				intent.setAction("funupdateflag");
				FunworddetailsActivity.this.sendBroadcast(intent);
			}
		});

		// 分享
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShareHelper.shareContribution(FunworddetailsActivity.this,
						funword.getContent(), funword.getId());
			}
		});

		// 发送评论
		sendCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Text is trimmed first, so input of only whitespace counts as empty and gets the
				// prompt toast.
				String content = commentEdit.getText().toString().trim();
				if (StringUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "写点啥呗~",Toast.LENGTH_SHORT).show();
				} else {
					if (funword != null&& !StringUtils.isEmpty(funword.getId())) {
						if (LoginHelper.checkLogin(FunworddetailsActivity.this,true)) {
							UserModel user = UserStatsDao.getInstance().getUser();
							// Comments from this box are sent with an empty parent id.
							String parentId = "";
							sendComment(funword.getId(), user.getId(),parentId, content);
							InputMethodManager imm = (InputMethodManager) getSystemService(FunworddetailsActivity.this.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
					}
				}
			}
		});

		// 喜欢
		likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole toggle is skipped when offline, including the local change.
				if (NetworkUtil2.isNetworkAvailable(FunworddetailsActivity.this)) {
					Intent intent = new Intent();
					// Updates are optimistic: the icon, the local DAO, the count and the flag
					// change at once, and the server call runs in the background. E.g. likeflag 0
					// with likeCount 9 becomes flag 1 and count 10, and the broadcast carries type
					// 1; unliking reverses it and sends type 2.
					if (funword.getLikeflag() == 0) {
						likeImage.setImageResource(R.drawable.fun_like);
						FunwordDao.getInstance().addLike(funword.getId());
						likeCountText.setText(CountFormatter.formatCount(funword.getLikeCount() + 1));
						funword.setLikeCount(funword.getLikeCount() + 1);
						funword.setLikeflag(1);
						addLike(funword.getId());
						intent.putExtra("type", 1);
					} else {
						likeImage.setImageResource(R.drawable.fun_unlike);
						FunwordDao.getInstance().removeLike(funword.getId());

						likeCountText.setText(CountFormatter.formatCount(funword.getLikeCount() - 1));
						funword.setLikeCount(funword.getLikeCount() - 1);
						funword.setLikeflag(0);
						removeLike(funword.getId());
						
						intent.putExtra("type", 2);
					}
					intent.putExtra("funid", funword.getId());
					intent.setAction("funupdateflag");
					FunworddetailsActivity.this.sendBroadcast(intent);
				} else {
					Toast.makeText(FunworddetailsActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}

		});

		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list count includes header and footer, so this fires when the footer is on
				// screen after scrolling stops. E.g. 20 comments give 22 items, and the last
				// index, 21, is the footer.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !noMoreComments && !loadingMore) {
					if (NetworkUtil2.isNetworkAvailable(FunworddetailsActivity.this)) {
						loadingMore = true;
						footLoading.setVisibility(View.VISIBLE);
						footText.setText("正在加载...");
						// Asks for the next page with refresh and initTag false; currentPage
						// itself only advances when that page arrives.
						loadComments(funword.getId(), pageSize,
								currentPage + 1, false, false);
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.network_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private void initHandler() {
		// Created on the UI thread during onCreate, so messages sent by service calls from worker
		// threads are handled on the UI thread, where views may be changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Same as case 0, plus dismissing the progress dialog and showing a network toast.
				// Paging stays stopped until a page-1 reload resets the flags.
				case -1: {
					progressDialog.dismiss();
					// 没有网络的情况
					commentListView.setVisibility(View.VISIBLE);
					loadingView.hideLoading();
					footText.setText("暂无评论");
					footLoading.setVisibility(View.GONE);
					commentLayout.setVisibility(View.VISIBLE);
					noMoreComments = true;
					loadingMore = false;
					Toast.makeText(getApplicationContext(),
							R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				case 0: {
					// 数据为空
					commentListView.setVisibility(View.VISIBLE);
					loadingView.hideLoading();
					footText.setText("暂无评论");
					footLoading.setVisibility(View.GONE);
					commentLayout.setVisibility(View.VISIBLE);
					noMoreComments = true;
					loadingMore = false;
					break;
				}
				case 1: {
					// 获取数据成功的情况
					commentListView.setVisibility(View.VISIBLE);
					loadingView.hideLoading();
					commentLayout.setVisibility(View.VISIBLE);
					// A page-1 result replaces the whole list. Fewer than pageSize items means
					// there is nothing more to fetch: e.g. 12 comments against pageSize 20 show
					// the all-loaded footer and stop paging.
					List<CommentModel> list = (List<CommentModel>) msg.obj;
					comments.clear();
					comments.addAll(list);
					commentAdapter.notifyDataSetChanged();
					if (list.size() < pageSize) {
						footLoading.setVisibility(View.GONE);
						footText.setText(R.string.comment_all);
						noMoreComments = true;
					}
					break;
				}
				case 136: {
					// 评论成功
					progressDialog.dismiss();
					commentEdit.setText("");
					Toast.makeText(getApplicationContext(), "评论成功~",Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("funid", funword.getId());
					intent.putExtra("type", 3);
					intent.setAction("funupdateflag");
					FunworddetailsActivity.this.sendBroadcast(intent);
					// Resets paging before reloading page 1 without the full-screen loading view,
					// so the new comment appears in place.
					noMoreComments = false;
					currentPage = 1;
					// Shows the stored count plus every comment sent from this screen, so each
					// new comment raises the number.
					commentCountText.setText(CountFormatter.formatCount(funword.getCommentCount()+(++sentComments)));
					loadComments(funword.getId(), pageSize, 1, true, false);
					MobclickAgent.onEvent(FunworddetailsActivity.this, "f_comment");

					break;
				}
				case 137: {
					// 评论失败
					progressDialog.dismiss();
					break;
				}
				case 65796: {
					// 加载更多成功
					List<CommentModel> list = (List<CommentModel>) msg.obj;
					// A further page is appended, and only now does currentPage advance; e.g.
					// after page 1 loads, a successful next page sets it to 2.
					comments.addAll(list);
					commentAdapter.notifyDataSetChanged();
					loadingMore = false;
					currentPage = currentPage + 1;
					if (list.size() < pageSize) {
						footLoading.setVisibility(View.GONE);
						footText.setText(R.string.comment_all);
						noMoreComments = true;
					}
					break;
				}
				case 65797: {
					// 加载更多失败
					footLoading.setVisibility(View.GONE);
					footText.setText(R.string.comment_all);
					noMoreComments = true;
					loadingMore = false;
					break;
				}
				default:
					break;
				}
			}
		};

	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// type keeps its default of 0 when the extra is absent.
		if (bundle.containsKey("type")) {
			type = bundle.getInt("type");
		}
		if (bundle.containsKey("funword")) {
			// Replaces the default empty model. If the extra holds null, no header fields are
			// filled and no comments load.
			funword = (FunwordModel) bundle.getSerializable("funword");

			if (funword != null) {
				imageLoader.displayImage(ApiUrls.primaryHost + funword.getAuthorFace(), userFaceImage);
				usernameText.setText(funword.getAuthorName());
				contentText.setText(funword.getContent());
				likeCountText.setText(CountFormatter.formatCount(funword
						.getLikeCount()));
				shareCountText.setText(CountFormatter.formatCount(funword
						.getShreCount()));
				commentCountText.setText(CountFormatter.formatCount(funword
						.getCommentCount()));
				if (funword.getLikeflag() == 0) {
					likeImage.setImageResource(R.drawable.fun_unlike);
				} else {
					likeImage.setImageResource(R.drawable.fun_like);
				}

				// Comments are requested only for a funword with an id, starting from page 1 with
				// the full loading view.
				if (!StringUtils.isEmpty(funword.getId())) {
					noMoreComments = false;
					loadingMore = false;
					currentPage = 1;
					loadComments(funword.getId(), pageSize, 1, true, true);
				}
			}
		}
	}

	private void loadComments(final String funwordId, final int size,
			final int page, final boolean refresh, final boolean initTag) {
		// Only the first load passes initTag true, hiding the list and comment bar behind the
		// loading view until the handler shows them again; refresh is passed through to the
		// service.
		if(initTag){
			commentListView.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			loadingView.showLoading();
		}
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				FunwordService.getInstance().loadComments(handler, funwordId,size, page, refresh);
			}
		};
		thread.start();
	}

	/**
	 * Shows a non-cancelable progress dialog that stays until the handler receives a result code;
	 * the keyboard is hidden here and also in the click handler.
	 */
	private void sendComment(final String funwordId, final String userId,final String parentId, final String content) {
		progressDialog.setMessage("评论提交中...");
		progressDialog.show();

		InputMethodManager imm = (InputMethodManager) getSystemService(FunworddetailsActivity.this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);

		Thread thread = new Thread() {
			@Override
			public void run() {
				FunwordService.getInstance().addComment(handler, funwordId,userId, parentId, content);
			}
		};
		thread.start();

	}

	/**
	 * No handler is passed to the service, and the caller has already updated the icon, the count
	 * and the flag before this runs.
	 */
	public void addLike(final String funwordId) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				FunwordService.getInstance().likeFunword(funwordId);
			}
		};
		thread.start();
	}

	public void removeLike(final String funwordId) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				FunwordService.getInstance().unlikeFunword(funwordId);
			}
		};
		thread.start();
	}

	/**
	 * Inner class, so onReceive reads and resets the activity's paging fields and comment list
	 * directly.
	 */
	class CommentReceiver extends BroadcastReceiver {
		private Context context;

		public CommentReceiver(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Each call registers this receiver again with a filter for one action.
		 */
		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// An update from another screen reloads page 1 while keeping the current content
			// visible.
			if (intent.getAction().equals("commentupdateflag")) {
				noMoreComments = false;
				currentPage = 1;
				if (funword != null&& !StringUtils.isEmpty(funword.getId())) {
					loadComments(funword.getId(), pageSize, 1, true, false);
				}
			}

			if (intent.getAction().equals("commentdeteleaction")) {
				// 删除
				Bundle bundle = intent.getExtras();
				if (bundle.containsKey("commentid")) {
					String commentId = bundle.getString("commentid");
					// Every comment whose id matches is dropped, and the rest are copied back into
					// the same list object the adapter holds. If no id matches, the list is
					// unchanged.
					List<CommentModel> list = new ArrayList<CommentModel>();
					for (int i = 0; i < comments.size(); i++) {
						if (!comments.get(i).getId().equals(commentId)) {
							list.add(comments.get(i));
						}
					}
					comments.clear();
					comments.addAll(list);
					commentAdapter.notifyDataSetChanged();
				}
			}

		}
	}
}
