package com.belrerel.yanwenzi.business.activity.funword;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.adapter.PostAdapter2;
import com.belrerel.yanwenzi.business.adapter.WorkAdapter;
import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.business.view.LoadingView;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品页面
 */
public class MyworkActivity extends BaseActivity2 implements View.OnClickListener{
	
	private RelativeLayout topBar;
	private LinearLayout backLayout;
	private FrameLayout messageLayout;
	private LinearLayout messageBackground;
	private TextView messageText;
	private LinearLayout writeLayout;
	private LoadingView loadingView;
	private ListView workListView;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	//tab 栏按钮，0、段子页 1、帖子页
	public final int TAB_FUNWORD = 0;
	public final int TAB_POST = 1;
	private LinearLayout tabContainer;
	private LinearLayout tabLeft;
	private LinearLayout tabRight;
	private TextView tabLeftText;
	private TextView tabRightText;
	private LinearLayout dividerLine;
	private int currentTab = TAB_FUNWORD;
	
	//段子适配器及数据
	private WorkAdapter funwordAdapter;
	private List<FunwordModel> funwords=new ArrayList<FunwordModel>();
	//帖子适配器及数据
	private PostAdapter2 postAdapter;
	private List<PostModel> posts=new ArrayList<PostModel>();
	
	private WorkUpdateReceiver workReceiver;
	private Handler messageHandler;
	
	private UserModel currentUser;
	
	private int page = 1;
	private int pageSize = 10;
	private int messageCount = 0;
	private boolean allLoaded = false;
	private boolean loadingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywork);
        //初始化视图
		initViews();
		//初始化监听器
		bindListeners();
		//初始化消息处理器
        initMessageHandler();
		//获取用户信息
        loadUserData();
		//注册广播
        workReceiver = new WorkUpdateReceiver(this);
        // One receiver instance is registered once per action, so each registerAction call adds a
        // separate registration with its own filter; the single unregisterReceiver in onDestroy
        // removes all of them because they share the same receiver object.
        workReceiver.registerAction("workupdateflag");
        workReceiver.registerAction("refreshwork");
        workReceiver.registerAction("deletepostaction");
        workReceiver.registerAction("postupdateaction");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//获取消息数量
		if (currentUser != null && !StringUtils.isEmpty(currentUser.getId())) {
			loadUserStats(currentUser.getId());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(workReceiver);
	}

	private void initViews() {
		
		topBar = (RelativeLayout) findViewById(R.id.work_top_bar);
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());
		
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		messageLayout = (FrameLayout) findViewById(R.id.layout_message);
		messageBackground = (LinearLayout) findViewById(R.id.mywork_message_bg);
		messageBackground.setVisibility(View.GONE);
		messageBackground.setVisibility(View.GONE);
		messageText = (TextView) findViewById(R.id.mywork_messge_txt);
		messageText.setVisibility(View.GONE);
		writeLayout = (LinearLayout) findViewById(R.id.mywork_write);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.setNodataImage(R.drawable.no_work);
		workListView = (ListView) findViewById(R.id.lv_work);
		footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
		workListView.addFooterView(footerView);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.foot_loading);
		footerText = (TextView) footerView.findViewById(R.id.foot_txt);
		footerText.setTextColor(getResources().getColor(R.color.text_color));
		
		tabContainer = (LinearLayout) findViewById(R.id.tab_main);
		tabContainer.setBackgroundResource(ThemeHelper.getTabBackground());
		tabLeft = (LinearLayout) findViewById(R.id.tab_left);
		tabLeft.setBackgroundResource(ThemeHelper.getTabLeftSelector());
		tabRight = (LinearLayout) findViewById(R.id.tab_right);
		tabLeftText = (TextView) findViewById(R.id.tab_left_txt);
		tabRightText = (TextView) findViewById(R.id.tab_right_txt);
		dividerLine = (LinearLayout) findViewById(R.id.dividline);
		dividerLine.setBackgroundColor(ThemeHelper.getThemeColor());
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		messageBackground.setOnClickListener(this);
		tabLeft.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		
		writeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyworkActivity.this,WriteActivity.class);
				startActivity(intent);
			}
		});
		
		//滚动到底部时，加载更多数据
		workListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && !allLoaded) {
					if(!loadingMore){
						loadingMore = true;
						footerProgress.setVisibility(View.VISIBLE);
						footerText.setText("正在加载~");
						//加载数据
						switch (currentTab) {
						case TAB_FUNWORD://加载段子
							loadFunwords(currentUser.getId(),pageSize,page,false,0);
							break;
						case TAB_POST://加载帖子
							loadPosts(currentUser.getId(),pageSize,page,false,1);
							break;

						default:
							break;
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		//item点击事件
		workListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//帖子
				if (currentTab == TAB_POST && position<posts.size()) {
					Intent intent = new Intent(MyworkActivity.this, PostDetailsActivity.class);
					intent.putExtra("postmodel", posts.get(position));
					startActivity(intent);
				}
			}
		});
		
		//item长按事件
		workListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) { 
				if (currentTab == TAB_FUNWORD && position<funwords.size()) {
					copyToClipboard(MyworkActivity.this, funwords.get(position).getContent());
				}
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tab_left:
			if (currentTab != TAB_FUNWORD) {
				selectTab(TAB_FUNWORD);
			}
			break;
		case R.id.tab_right:
			if (currentTab != TAB_POST) {
				selectTab(TAB_POST);
			}
			break;
		case R.id.mywork_message_bg:
		case R.id.layout_message:
			Intent intent = new Intent(this,MessageActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void initMessageHandler(){
		// The handler is created on the main thread, so every list and view change below runs
		// there even though the loads post from worker threads.
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Any reply clears the loading-more flag, including the message-count reply, so a
				// count result arriving mid-load lets the next scroll start another page request.
				loadingMore = false;
				int position = msg.arg1;
				switch (msg.what) {
				case 1://刷新完成（更新数据）
					// arg1 carries the type passed to the load call (0 for funwords, 1 for posts);
					// a reply whose type no longer matches the current tab is dropped, so a late
					// answer for the other tab never replaces the visible list.
					if (currentTab == TAB_FUNWORD && position == 0) {
						List<FunwordModel> funwordList = (List<FunwordModel>)msg.obj;
						funwords.clear();
						funwords.addAll(funwordList);
						page = 2;
						funwordAdapter = new WorkAdapter(MyworkActivity.this, funwords);
						workListView.setAdapter(funwordAdapter);
					}else if(currentTab == TAB_POST && position == 1){
						List<PostModel> postList = (List<PostModel>)msg.obj;
						posts.clear();
						posts.addAll(postList);
						page = 2;
						postAdapter = new PostAdapter2(MyworkActivity.this, posts);
						workListView.setAdapter(postAdapter);
					}
					loadingView.hideLoading();
					workListView.setVisibility(View.VISIBLE);
					//数据不足一页时，全部加载完成
					if (currentTab == TAB_FUNWORD && funwords.size()<pageSize
							|| currentTab == TAB_POST && posts.size()<pageSize) {
						allLoaded = true;
						footerProgress.setVisibility(View.GONE);
						footerText.setText("全部加载完成~");
					}
					break;
				case 34:
					//加载更多完成
					List<FunwordModel> news = new ArrayList<FunwordModel>();
					List<PostModel> newp = new ArrayList<PostModel>();
					if (currentTab == TAB_FUNWORD && position == 0) {
						news = (List<FunwordModel>)msg.obj;
						funwords.addAll(news);
						funwordAdapter.notifyDataSetChanged();
					}else if(currentTab == TAB_POST && position == 1){
						newp = (List<PostModel>)msg.obj;
						posts.addAll(newp);
						postAdapter.notifyDataSetChanged();
					}
					// The page counter advances even when the reply belonged to the other tab and
					// was dropped, so the next load-more on this tab may skip a page.
					page++;
					// Only the list filled by this reply is non-empty; the other stays an empty
					// list, so a short page (for example 3 of 10) marks everything loaded.
					if (currentTab == TAB_FUNWORD && news.size()<pageSize
							|| currentTab == TAB_POST && newp.size()<pageSize) {
						allLoaded = true;
						footerProgress.setVisibility(View.GONE);
						footerText.setText("全部加载完成~");
					}
					break;
				case -1://加载失败
					Toast.makeText(getApplicationContext(),
							R.string.network_fail,
							Toast.LENGTH_SHORT).show();
					//显示无数据图标
					this.sendEmptyMessage(0);
					break;
				case 0://没有数据
					loadingView.showNoData();
					workListView.setVisibility(View.GONE);
					break;
				case 32://消息数量
					// For this reply arg1 is the unread count rather than a tab type; values of
					// 100 or more are shown as 99 so the badge stays two digits.
					messageCount = msg.arg1;
					if (messageCount>0) {
						messageCount = messageCount>=100?99:messageCount;
						messageBackground.setVisibility(View.VISIBLE);
						messageText.setVisibility(View.VISIBLE);
						messageText.setText(""+messageCount);
					} else {
						messageBackground.setVisibility(View.GONE);
						messageText.setVisibility(View.GONE);
					}
					break;
				case 65794://段子一次全部加载
					// This reply delivers the whole funword list at once, so paging is switched
					// off for it; it is ignored while the post tab is showing.
					if (currentTab == TAB_FUNWORD) {
						List<FunwordModel> allFunwords = (List<FunwordModel>)msg.obj;
						funwords.clear();
						funwords.addAll(allFunwords);
						funwordAdapter = new WorkAdapter(MyworkActivity.this, funwords);
						workListView.setAdapter(funwordAdapter);
						loadingView.hideLoading();
						workListView.setVisibility(View.VISIBLE);
						allLoaded = true;
						footerProgress.setVisibility(View.GONE);
						footerText.setText("全部加载完成~");
					}
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 选择tab
	 * @Title: selectTab
	 * @param type
	 */
	private void selectTab(int type){
		// Switching tabs restarts paging from page 1 and re-enables load-more before the new first
		// page is requested.
		page = 1;
		allLoaded = false;
		//重置tab状态
		tabLeft.setBackgroundResource(R.drawable.tab_left_normal);
		tabRight.setBackgroundResource(R.drawable.tab_right_normal);
		tabLeftText.setTextColor(getResources().getColor(R.color.text_color));
		tabRightText.setTextColor(getResources().getColor(R.color.text_color));
		
		switch (type) {
		case TAB_FUNWORD://切换到段子
			currentTab = TAB_FUNWORD;
			tabLeft.setBackgroundResource(ThemeHelper.getTabLeftSelector());
			tabLeftText.setTextColor(getResources().getColor(R.color.white));
			DensityUtil.dip2px(MyworkActivity.this, 5.0F);
			//获取最新段子
			loadFunwords(currentUser.getId(),pageSize,1,true,0);
			break;
		case TAB_POST://切换到帖子
			currentTab = TAB_POST;
			tabRight.setBackgroundResource(ThemeHelper.getTabRightSelector());
			tabRightText.setTextColor(getResources().getColor(R.color.white));
			//获取帖子列表
			loadPosts(currentUser.getId(),pageSize,1,true,1);
			break;

		default:
			break;
		}
	}
	
	//获取用户信息
	private void loadUserData() {
		// When no user is stored, nothing is loaded; later scroll, tab and refresh paths still
		// call currentUser.getId().
		currentUser = UserStatsDao.getInstance().getUser();
		if (currentUser != null) {
			//重新加载,数据
			funwords.clear();
			loadFunwords(currentUser.getId(),pageSize,1,true,0);
			loadUserStats(currentUser.getId());
		}
	}
	
	/**
	 * 获取作品列表
	 * @Title: loadFunwords
	 * @param userId
	 * @param pageSize
	 * @param page
	 * @param showLoading
	 */
	private void loadFunwords(final String userId,final int pageSize,final int page,final boolean showLoading,final int type){
		// Only full reloads show the loading view and hide the list; load-more keeps the list
		// visible and uses the footer instead.
		if (showLoading) {
			loadingView.showLoading();
			workListView.setVisibility(View.GONE);
		}
		
		// The service call runs off the main thread and reports back through messageHandler;
		// showLoading and type are passed along so the reply can be told apart.
		new Thread(){
			@Override
			public void run() {
				FunwordService.getInstance().loadUserFunwords(messageHandler, userId, pageSize, page, showLoading,type);
			}
			
		}.start();
	}
	
	/**
	 * 获取作品列表(帖子)
	 * @Title: loadPosts
	 * @param userId
	 * @param pageSize
	 * @param page
	 * @param showLoading
	 */
	private void loadPosts(final String userId,final int pageSize,final int page,final boolean showLoading,final int type){
		
		if (showLoading) {
			loadingView.showLoading();
			workListView.setVisibility(View.GONE);
		}
		
		new Thread(){
			@Override
			public void run() {
				PostApi.getInstance().loadLikes(messageHandler, userId, pageSize, page,showLoading,type);
			}
			
		}.start();
	}
	
	/**
	 * 获取用户数量信息
	 * @Title: loadUserStats
	 * @param userId
	 */
	private void loadUserStats(final String userId){
		new Thread(){
			@Override
			public void run() {
				// The result comes back as message 32 with the count in arg1.
				AccountService.getInstance().queryCount(messageHandler, userId);
			}
		}.start();
	}
	
	/**
	 * 更新帖子点赞、评论数量
	 * @Title: updatePostCounter
	 */
	private void updatePostCounter(int id,int type){
		// Updates only run for a positive post id and type; 0 is what the receiver uses when an
		// extra is missing.
		if (id > 0 && type > 0) {//更新回调
			for (int i=0;i<posts.size();i++) {
				PostModel post = posts.get(i);
				if (post.getId() == id) {
					// The like flag is recomputed from the local like record on every update: 1
					// when a like is stored, otherwise 0.
					post.setLikeflag(0);
					//检查是否已经点赞
					if (ChannelPostDao.getInstance().hasPostLike(post.getId())) {
						post.setLikeflag(1);//不可点赞
					}
					//更新点赞、评论数
					switch (type) {
					case 1:
						post.setLikes(post.getLikes()+1L);
						break;
					case 2:
						// Type 2 removes a like but never takes the count below zero, e.g. 0 stays
						// 0.
						post.setLikes(post.getLikes()-1L<0L?0L:post.getLikes()-1L);
						break;
					case 3://评论数加一
						post.setComments(post.getComments()+1L);
						break;

					default:
						break;
					}
					//更新数据
					posts.set(i, post);
				}
			}
			
			//刷新帖子
			if (posts.size()>0 && postAdapter != null) {
				postAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 接收作品、帖子更新广播
	 */
	class WorkUpdateReceiver extends BroadcastReceiver{
		private Context receiverContext;
		
		public WorkUpdateReceiver(Context context) {
			receiverContext = context;
		}
		
		/**
		 * @Title: registerAction
		 * @param action
		 */
		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			receiverContext.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int postId = 0;
			int type = 0;
			// The actions are checked independently, but each intent carries one action so at most
			// one branch runs.
			if (intent.getAction().equals("workupdateflag")) {
				MyworkActivity.this.messageHandler.sendEmptyMessage(0);
			}
			if (intent.getAction().equals("refreshwork")){
				//重新加载,数据
				funwords.clear();
				loadFunwords(currentUser.getId(),pageSize,1,true,0);
			}
			if (intent.getAction().equals("deletepostaction")) {//删除回调
				Bundle bundle = intent.getExtras();
				if (bundle.containsKey("postid")) {
					postId = bundle.getInt("postid");
					// Every post with the deleted id is dropped by rebuilding the list, then the
					// shared list is refilled in place so the adapter still holds the same
					// instance.
					List<PostModel> newData = new ArrayList<PostModel>();
					for (int i=0;i<posts.size();i++) {
						PostModel post = posts.get(i);
						if (post.getId() != postId) {
							newData.add(posts.get(i));
						}
					}
					posts.clear();
					posts.addAll(newData);
					//没有数据
					if (posts.size() == 0) {
						MyworkActivity.this.messageHandler.sendEmptyMessage(0);
					}
					postAdapter.notifyDataSetChanged();
				}
			}
			if (intent.getAction().equals("postupdateaction")) {
				// A missing extra becomes 0, which updatePostCounter treats as no update.
				postId = intent.hasExtra("postid")?intent.getIntExtra("postid", 0):0;
				type = intent.hasExtra("type")?intent.getIntExtra("type", 0):0;
				updatePostCounter(postId,type);
			}
		}
		
	}
}
