/*
 * Shows a user's comment lists under three tabs and lets the user page through, switch or clear
 * them. Each tab starts its fetch on a new thread through CommentService and passes the shared
 * handler. The handler reacts on the main thread by message code: 1 replaces the list with a first
 * page, 34 appends a page, 35 ends paging, -1 reports a network failure, and 0 and 4097 show the
 * empty view. The comments list, pageIndex, noMoreData and loadingMore are shared by the scroll
 * listener, the tab switcher and the handler. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, either shows the empty view or refetches the current list.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.CommentAdapter2;
import com.belrerel.yanwenzi.business.adapter.PrivateCommentAdapter;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.business.service.CommentService;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.MessagecountModel;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论
 *
 */
public class MycommentActivity extends BaseActivity2 implements OnClickListener {
	private RelativeLayout topBar;
	private LinearLayout tabMain;
	private LinearLayout backLayout,clearLayout;
	private FrameLayout tabLeft,tabCenter;
	private LinearLayout tabRight;
	private LoadingView loadingView;
	private ListView commentListView;

	private LinearLayout leftMessageBg,tabLine,tabLine2,centerMessageBg;
	private TextView leftMessageText,tabLeftText,tabCenterText,tabRightText,centerMessageText;
	
	//脚部进度条
	private ProgressBar footLoading;
	//脚部View
	private View footerView;
	//脚部文字
	private TextView footText;
	
	/**
	 * Backing list shared by whichever adapter is attached. First pages replace its contents and
	 * later pages append to it, so the adapter must be rebuilt or notified after every change.
	 */
	private List<CommentModel> comments = new ArrayList<CommentModel>();
	private CommentAdapter2 commentAdapter;
	/**
	 * Used only while tabIndex is 1. It stays null until the first page for that tab arrives,
	 * which is why case 4097 checks it before use.
	 */
	private PrivateCommentAdapter privateCommentAdapter;
	
	//远端是否已无更多数据
	private boolean noMoreData = false;
	
	//是否正在加载更多
	private boolean loadingMore = false;
	
	/**
	 * Assigned in initHandler, which runs before initData starts the first fetch, so the worker
	 * threads are always handed an existing handler.
	 */
	private Handler handler;
	/**
	 * Holds the clear-confirmation dialog so its own buttons can dismiss it. It is replaced each
	 * time showClearDialog runs.
	 */
	private Dialog dialog;
	
	/**
	 * Read once in initData. Clearing and tab switches use this value, while the scroll listener
	 * asks LoginHelper again for every page.
	 */
	private String userId;
	
	private CommentUpdateReceiver updateReceiver;
	private int themeColor;
	
	//当前标签
	private int tabIndex = 0;
	
	//每页数量
	private int pageSize = 20;
	//当前页数
	private int pageIndex = 1;
	
	public final int typeComments = 0;
	public final int typeReplies = 1;
	public final int typeMine = 2;
	
	/**
	 * Set once the first page of tab 1 is shown. If it is set, the top-bar back button stores the
	 * current time under "sysmsgupdate" before finishing.
	 */
	private boolean needsSysmsgUpdate = false;
	
	/**
	 * Order matters here: views must exist before listeners are attached, and the handler must
	 * exist before initData starts the first fetch. One receiver instance is registered for both
	 * actions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycomment);
		initViews();
		initListeners();
		initHandler();
		initData();
		
		updateReceiver = new CommentUpdateReceiver(this);
		updateReceiver.registerAction("mycommentupdateflag");
		updateReceiver.registerAction("commentupdateflag");
	}
	
	@Override
	protected void onDestroy() {
		// A single unregisterReceiver call removes the receiver from every filter it was
		// registered with, so it covers both actions.
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The stored theme color, or a fixed fallback when none is saved, tints the top bar, both
		// tab lines and the clear dialog.
		themeColor = PreferenceUtil.getInt(this,"themecolor", -6563947);
		topBar = (RelativeLayout)findViewById(R.id.comment_top_bar);
		topBar.setBackgroundColor(themeColor);
		tabMain = (LinearLayout)findViewById(R.id.tab_main);
		tabMain.setBackgroundResource(ThemeHelper.getTabBackground());
		backLayout = (LinearLayout)findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The time is saved only after tab 1's first page has been shown; otherwise this
				// button just finishes.
				if(needsSysmsgUpdate){
					PreferenceUtil.save(MyApplication.getInstance(), "sysmsgupdate", DateUtil.getCurrentDateTime());
				}
				finish();
			}
		});
		clearLayout = (LinearLayout)findViewById(R.id.layout_clear);
		loadingView = (LoadingView)findViewById(R.id.loadingView);
		loadingView.setNodataImage(R.drawable.no_comment);
		commentListView = (ListView)findViewById(R.id.lv_comment);
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_comment_footer, null);
		footLoading = (ProgressBar)footerView.findViewById(R.id.foot_loading);
		footText = (TextView)footerView.findViewById(R.id.foot_txt);
		// The footer stays as the list's last row, so the bottom check in the scroll listener
		// actually tests whether the footer is visible.
		commentListView.addFooterView(footerView);
		
		// Gives the list an empty tab-0 adapter before any data arrives. The handler replaces it
		// when a first page lands.
		commentAdapter = new CommentAdapter2(this,comments,tabIndex);
		commentListView.setAdapter(commentAdapter);
		
		leftMessageBg = (LinearLayout)findViewById(R.id.tab_left_message_bg);
		leftMessageBg.setVisibility(View.GONE);
		leftMessageText = (TextView)findViewById(R.id.tab_left_message_txt);
		centerMessageBg = (LinearLayout)findViewById(R.id.tab_center_message_bg);
		centerMessageBg.setVisibility(View.GONE);
		centerMessageText = (TextView)findViewById(R.id.tab_center_message_txt);
		
		tabLine = (LinearLayout)findViewById(R.id.tab_line);
		tabLine.setBackgroundColor(themeColor);
		tabLine2 = (LinearLayout)findViewById(R.id.tab_line2);
		tabLine2.setBackgroundColor(themeColor);
		tabLeftText = (TextView)findViewById(R.id.tab_left_txt);
		tabCenterText = (TextView)findViewById(R.id.tab_center_txt);
		tabRightText = (TextView)findViewById(R.id.tab_right_txt);
		
		tabLeft = (FrameLayout)findViewById(R.id.tab_left);
		tabCenter = (FrameLayout)findViewById(R.id.tab_center);
		
		tabRight = (LinearLayout)findViewById(R.id.tab_right);
		
		// The initial styling marks the left tab as selected, which matches tabIndex starting at
		// 0.
		tabLeft.setBackgroundResource(ThemeHelper.getTabLeftSelector());
		tabRight.setBackgroundResource(R.drawable.tab_right_normal);
		tabCenter.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabLeftText.setTextColor(getResources().getColor(R.color.white));
		tabCenterText.setTextColor(getResources().getColor(R.color.text_color));
		tabRightText.setTextColor(getResources().getColor(R.color.text_color));
	}
	
	/**
	 * 初始化监听
	 */
	private void initListeners() {
		clearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing is offered only when the list has rows and a user id was found at
				// start.
				if(comments.size()>0&&!StringUtils.isEmpty(userId)){
					showClearDialog(userId,tabIndex);
				}			
			}
		});
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		tabCenter.setOnClickListener(this);
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滑动到底部时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
						view.getLastVisiblePosition() == view.getCount() - 1) {
					// Reaching this point means scrolling stopped with the footer in view. For
					// example, 20 rows plus the footer give getCount 21 and a last visible
					// position of 20. The two flags allow only one page request at a time and
					// block requests after a short page.
					if (!noMoreData && !loadingMore) {
						if (NetworkUtil2.isNetworkAvailable(MycommentActivity.this)) {
							// Set before the thread starts, so further idle events at the bottom
							// cannot start a second request for the same page.
							loadingMore = true;
							footLoading.setVisibility(View.VISIBLE);
							footText.setText("正在加载...");
							// pageIndex is the next page to request. The handler sets it to 2 when
							// the first page arrives and advances it when case 34 arrives.
							switch (tabIndex) {
							case 0:
								fetchMyComments(LoginHelper.getCurrentUserId(), pageSize, pageIndex,false);
								break;
							case 1:
								fetchReplies(LoginHelper.getCurrentUserId(), pageSize, pageIndex,false);
								break;
							case 2:
								fetchComments(LoginHelper.getCurrentUserId(), pageSize, pageIndex,false);
								break;
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			}
		});
	}
	
	/**
	 * 标签点击
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing, so no refetch happens.
		switch (v.getId()) {
			case R.id.tab_left:
				if (tabIndex != 0) {
					switchTab(0);
				}
				break;
			case R.id.tab_center:
				if (tabIndex != 1) {
					switchTab(1);
				}
				break;
			case R.id.tab_right:
				if (tabIndex != 2) {
					switchTab(2);
				}
				break;
		}
	}
	
	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread. Messages posted from worker threads therefore run these cases where views may be
		// touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1://首页数据加载完成
					commentListView.setVisibility(View.VISIBLE);
					loadingView.hide();
					List<CommentModel> _comments = (List<CommentModel>) msg.obj;
					// Clearing before addAll makes a first page replace whatever the previous tab
					// or fetch left behind.
					comments.clear();
					comments.addAll(_comments);
					// Page 1 is now shown, so the next scroll request asks for page 2.
					pageIndex = 2;
					// Tab 1 gets its own adapter type. Every other tab gets a fresh
					// CommentAdapter2 built with the current tabIndex.
					if(tabIndex==1){
						needsSysmsgUpdate = true;
						privateCommentAdapter = new PrivateCommentAdapter(MycommentActivity.this,comments);
						commentListView.setAdapter(privateCommentAdapter);
					}else{
						commentAdapter = new CommentAdapter2(MycommentActivity.this,comments,tabIndex);
						commentListView.setAdapter(commentAdapter);
					}
					// A short page ends paging. For example, 12 rows with pageSize 20 sets
					// noMoreData and shows the end text, while exactly 20 rows leaves paging open.
					if (_comments.size() < pageSize) {
						footLoading.setVisibility(View.GONE);
						footText.setText(R.string.comment_all);
						noMoreData = true;
					}
					break;
				case 34://下一页数据加载完成
					List<CommentModel> _newComments = (List<CommentModel>) msg.obj;
					comments.addAll(_newComments);
					if(tabIndex==1){
						privateCommentAdapter.notifyDataSetChanged();
					}else{
						commentAdapter.notifyDataSetChanged();
					}
					// loadingMore is reset in cases 34, 35 and -1. Case 0 leaves it as it was.
					loadingMore = false;
					pageIndex++;
					// Uses the same short-page rule as a first page. After a full page of 20, the
					// next scroll asks for the pageIndex that was just advanced.
					if (_newComments.size() < pageSize) {
						footLoading.setVisibility(View.GONE);
						footText.setText(R.string.comment_all);
						noMoreData = true;
					}
					break;
				case 0: 
					// Shows the empty view without changing the list contents or the paging state.
					hideList();
					break;
				case 35://没有更多数据
					footLoading.setVisibility(View.GONE);
					footText.setText(R.string.comment_all);
					noMoreData = true;
					loadingMore = false;
					break;
				case -1://网络失败
					// A failure during a page load keeps the rows already shown and only hides the
					// footer spinner. A failure on a first load shows the empty view instead.
					if (loadingMore) {
						loadingMore = false;
						footLoading.setVisibility(View.GONE);
					} else {
						hideList();
					}
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				// After clearing, this case notifies whichever adapter is attached to the list.
				case 4097://列表已清空
					comments.clear();
					if(tabIndex==1&&privateCommentAdapter!=null){
						privateCommentAdapter.notifyDataSetChanged();
					}else{
						commentAdapter.notifyDataSetChanged();
					}
					hideList();
					break;
				}
			}
		};
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The optional "count" extra carries unread counts used to badge the left and center tabs.
		if(bundle.containsKey("count")){
			MessagecountModel count =  new MessagecountModel();
			count = (MessagecountModel)bundle.getSerializable("count");
			if(count.getCommentsCount()>0){
				leftMessageBg.setVisibility(View.VISIBLE);
				// Badges cap at 99: a count of 150 shows "99", and a count of 7 shows "7".
				leftMessageText.setText(count.getCommentsCount()>=100?"99":""+String.valueOf(count.getCommentsCount()));
			}
			if(count.privatemsgCount>0){
				centerMessageBg.setVisibility(View.VISIBLE);
				centerMessageText.setText(count.privatemsgCount>=100?"99":""+String.valueOf(count.privatemsgCount));
			}
		}
		
		userId = LoginHelper.getCurrentUserId();
		// With no logged-in user, nothing is fetched or marked read.
		if(!StringUtils.isEmpty(userId)){
			fetchMyComments(userId,pageSize,1,true);
			// markMessagesRead runs when the page opens on tab 0. markCommentsRead runs when tab 1
			// is selected.
			markMessagesRead();
		}
	}
	
	/**
	 * 取得留言
	 * @param userId
	 * @param pageSize
	 * @param pageIndex
	 * @param doInit
	 */
	private void fetchComments(final String userId, final int pageSize, final int pageIndex,final boolean doInit) {
		// Only first loads hide the list behind the loading view. Page loads rely on the footer
		// spinner instead.
		if (doInit) {
			showLoading();
		}
		// The network call runs off the main thread. The handler is passed along so results can be
		// posted back to it.
		new Thread() {
			public void run() {
				CommentService.getInstance().loadReplies(handler, userId, pageSize, pageIndex,doInit);
			}
		}.start();
	}
	
	/**
	 * 
	 * @param userId
	 * @param pageSize
	 * @param pageIndex
	 * @param doInit
	 */
	private void fetchReplies(final String userId, final int pageSize, final int pageIndex,final boolean doInit) {
		// Used for tab 1. It follows the same pattern as fetchComments but calls loadMessages.
		if (doInit) {
			showLoading();
		}
		new Thread() {
			public void run() {
				CommentService.getInstance().loadMessages(handler, userId, pageSize, pageIndex,doInit);
			}
		}.start();
	}
	
	/**
	 * Used for tab 0, including the first load. It follows the same pattern as the other fetch
	 * methods but calls loadCommentList.
	 */
	private void fetchMyComments(final String userId, final int pageSize, final int pageIndex,final boolean doInit) {
		if (doInit) {
			showLoading();
		}
		new Thread() {
			public void run() {
				CommentService.getInstance().loadCommentList(handler, userId, pageSize, pageIndex,doInit);
			}
		}.start();
	}
	
	/**
	 * @param userId
	 */
	private void clearWrittenComments(final String userId) {
		// Like the delete helpers below, this passes the handler to the service, so any reply goes
		// through the cases in initHandler.
		new Thread() {
			public void run() {
				FunwordService.getInstance().clearWrittenComments(handler, userId);
			}
		}.start();
	}
	
	/**
	 * 删除留言
	 * @param messageId
	 */
	private void deleteComment(final String messageId) {
		new Thread() {
			public void run() {
				CommentService.getInstance().deleteComments(handler, messageId);
			}
		}.start();
	}
	
	/**
	 * 删除悄悄话
	 * @param messageId
	 */
	private void deleteMessages(final String messageId) {
		new Thread() {
			public void run() {
				FunwordService.getInstance().clearReceivedComments(handler, messageId);
			}
		}.start();
	}
	
	
	/**
	 * 显示清空确认对话框
	 * @param userId
	 * @param type
	 */
	private void showClearDialog(final String userId,final int type){
		// Builds the confirmation from the dialog_tip layout, showing the two-button row and
		// hiding the single-button one.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_tip, null);
		LinearLayout line = (LinearLayout)layout.findViewById(R.id.line);
		line.setBackgroundColor(themeColor);
		TextView title = (TextView)layout.findViewById(R.id.dialog_title);
		title.setTextColor(ThemeHelper.getThemeColor());
		TextView contentText = (TextView)layout.findViewById(R.id.dialog_tv);
		contentText.setTextColor(themeColor);
		contentText.setText("确定要清空该评论列表吗?");
		LinearLayout doubleLayout = (LinearLayout)layout.findViewById(R.id.layout_double);
		LinearLayout singleLayout = (LinearLayout)layout.findViewById(R.id.layout_single);
		doubleLayout.setVisibility(View.VISIBLE);
		singleLayout.setVisibility(View.GONE);
		TextView negativeBtn = (TextView)layout.findViewById(R.id.btn_negative);
		negativeBtn.setBackgroundResource(ThemeHelper.getButtonBackground());
		negativeBtn.setText("取消");
		negativeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView positiveBtn = (TextView)layout.findViewById(R.id.btn_positive);
		positiveBtn.setBackgroundResource(ThemeHelper.getButtonBackground());
		positiveBtn.setText("确定");
		positiveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The action depends on the tab index captured when the dialog opened: 0 calls
				// deleteMessages, 1 calls deleteComment, and 2 calls clearWrittenComments, each
				// given the user id.
				switch(type){
				case 0:
					deleteMessages(userId);
					break;
				case 1:
					deleteComment(userId);
					break;
				case 2:
					clearWrittenComments(userId);
				}
			}
		});
		builder.setView(layout);
		// The field is assigned before show because both button listeners read it to dismiss the
		// dialog.
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 切换Tab
	 * @param pos
	 */
	private void switchTab(int pos) {
		// Paging is reset before the new tab's first load. An end-of-list state left by the old
		// tab therefore no longer blocks scrolling, and page 2 follows once page 1 arrives.
		pageIndex = 1;
		noMoreData = false;
		
		// All three tabs are first reset to unselected styling, and then only the chosen one is
		// highlighted below.
		tabLeft.setBackgroundResource(R.drawable.tab_left_normal);
		tabCenter.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabRight.setBackgroundResource(R.drawable.tab_right_normal);
		tabLeftText.setTextColor(getResources().getColor(R.color.text_color));
		tabCenterText.setTextColor(getResources().getColor(R.color.text_color));
		tabRightText.setTextColor(getResources().getColor(R.color.text_color));
		if (pos == 0) {
			tabIndex = 0;
			tabLeft.setBackgroundResource(ThemeHelper.getTabLeftSelector());
			tabLeftText.setTextColor(getResources().getColor(R.color.white));
			fetchMyComments(userId, pageSize, 1, true);
			leftMessageBg.setVisibility(View.GONE);
		} else if (pos == 1) {
			tabIndex = 1;
			tabCenter.setBackgroundColor(ThemeHelper.getThemeColor());
			tabCenterText.setTextColor(getResources().getColor(R.color.white));
			fetchReplies(userId, pageSize, 1,true);
			// Opening tab 1 also marks comments read through AccountService and hides its badge.
			// Opening tab 0 only hides its badge.
			markCommentsRead();
			centerMessageBg.setVisibility(View.GONE);
		} else {
			tabIndex = 2;
			tabRight.setBackgroundResource(ThemeHelper.getTabRightSelector());
			tabRightText.setTextColor(getResources().getColor(R.color.white));
			fetchComments(userId, pageSize, 1,true);
		}
	}
	
	/**
	 * 标记所有评论已读
	 */
	private void markCommentsRead() {
		new Thread() {
			@Override
			public void run() {
				AccountService.getInstance().markCommentsRead(userId);
			}
		}.start();
	}
	
	/**
	 * 标记所有留言已读
	 */
	private void markMessagesRead() {
		new Thread() {
			@Override
			public void run() {
				AccountService.getInstance().markMessagesRead(userId);
			}
		}.start();
	}
	
	/**
	 * 隐藏列表并显示无数据提示
	 */
	private void hideList(){
		commentListView.setVisibility(View.GONE);
		loadingView.showNoData();
	}
	
	/**
	 * 显示加载组件
	 */
	private void showLoading(){
		commentListView.setVisibility(View.GONE);
		loadingView.showLoading();
	}
	
	
	/**
	 * 留言更新反馈接收器
	 *
	 */
	class CommentUpdateReceiver extends BroadcastReceiver {
		/**
		 * This context is used only to register the receiver. The activity unregisters it in
		 * onDestroy.
		 */
		private Context context;
		
		public CommentUpdateReceiver(Context context) {
			this.context = context;
		}
		
		/**
		 * Each call registers this same receiver with a new single-action filter. onCreate calls
		 * it twice.
		 */
		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(this, filter);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// "mycommentupdateflag" shows the empty view through handler case 0, whatever tab is
			// selected.
			if (intent.getAction().equals("mycommentupdateflag")) {
				handler.sendEmptyMessage(0);
			}
			if(intent.getAction().equals("commentupdateflag")){
				if(tabIndex==1){
					// The list is cleared before the refetch. The refetch is sent with doInit
					// true, so the list is hidden and page 1 comes back as a first page.
					comments.clear();
					fetchReplies(LoginHelper.getCurrentUserId(), pageSize, 1,true);
				}
			}
		}
	}
}
