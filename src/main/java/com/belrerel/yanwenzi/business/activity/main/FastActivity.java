/*
 * Runs the quick-access screen: a tab strip over a ViewPager fed by MainPagerAdapter, a user
 * avatar with an unread badge, a background that follows the theme, and a delayed ad popup.
 * onCreate sets up config, views and the Handler, in that order. onResume then loads the avatar,
 * starts the async count requests, applies the theme and may schedule the popup. Async results and
 * the delayed popup come back through the Handler, whose message codes drive the badge counts and
 * the popup. Shared preferences (firstshowad, the ad wall switch, adcachetime) carry ad state
 * between these steps.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.adapter2.MainPagerAdapter;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.FestivalDialog;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.SignInManager;
import com.belrerel.yanwenzi.business.helper.ThreadedApiCalls;
import com.belrerel.yanwenzi.business.model.AdWallModel;
import com.belrerel.yanwenzi.business.model.MessagecountModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.view.FastPagerSlidingTabStrip;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class FastActivity extends BaseActivity2 {
	private FastPagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	private LinearLayout layoutRoot;
	private LinearLayout backLayout;// 返回主界面按钮

	private ImageView userFaceView;
	private TextView messageText;

	private LinearLayout messageBg;// 消息背景
	private ImageLoader avatarLoader;// 头像加载器
	/**
	 * Created in initHandler. It is passed to ThreadedApiCalls and also posts the delayed popup
	 * message to itself.
	 */
	private Handler handler;
	private FestivalDialog adWallHelper;//广告接口处理
	private ImageView menuRedDot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fast);

		Log.e("fast", "oncreate");

		MobclickAgent.updateOnlineConfig(this);
		initAppConfig();
		initViews();
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onEvent(this, "fast_click");

		loadData();
		refreshAdCache();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only the pending popup message, so the popup fires only while the screen is in
        // front. Messages with other codes stay queued.
        if (handler != null) handler.removeMessages(1118274);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * 初始化应用所需的全局参数
	 */
	private void initAppConfig() {
		// Resets ad state on every creation. adcachetime goes back to 0, so the first
		// refreshAdCache stores the current time. firstshowad goes back to 0, so the first ad wall
		// reply with the switch on schedules the popup.
		MobclickAgent.updateOnlineConfig(this);

		avatarLoader = new ImageLoader(this, R.drawable.login_userface, true);
		adWallHelper = new FestivalDialog(this);

		// 初始化adcache缓存时间
		PreferenceUtil.putString(getApplicationContext(), "adcachetime", "0");
		//是否是第一次展示过弹窗
		PreferenceUtil.putInt(getApplicationContext(), "firstshowad", 0);

		SignInManager.getInstance().loadUmengConfig(FastActivity.this);
	}

	/**
	 * 初始化主要界面
	 */
	private void initViews() {
		tabStrip = (FastPagerSlidingTabStrip) findViewById(R.id.fast_tabs);
		tabStrip.setTextSize(14);
		viewPager = (ViewPager) findViewById(R.id.fast_pager);
		tabStrip.setBackgroundColor(getResources().getColor(R.color.transparent));
		tabStrip.setTextColor(getResources().getColor(R.color.white));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.white));

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page 1 sends the datachangedaction broadcast. Every other page clears the menu
				// red dot and its stored flag.
				if (position == 1) {
					Intent intentData = new Intent();
					intentData.setAction("datachangedaction");
					FastActivity.this.sendBroadcast(intentData);

					MobclickAgent.onEvent(FastActivity.this, "my_expression");
				} else {
					MobclickAgent.onEvent(FastActivity.this, "fast_webAd_click");

					// 隐藏底部菜单中的小红点
					menuRedDot.setVisibility(View.GONE);
					PreferenceUtil.setRedDot(FastActivity.this, false);
					// 删除收藏时，收藏页面主动加载数据
					int favoriteDelete = PreferenceUtil.getInt(getApplicationContext(), "favoritedelete", 0);
					// The favoritedelete flag is cleared right after the broadcast, so one
					// deletion triggers one reload however many times the page is selected.
					if (favoriteDelete == 1) {
						Intent intentFavorite = new Intent();
						intentFavorite.setAction("favoritedeleteaction");
						FastActivity.this.sendBroadcast(intentFavorite);
						PreferenceUtil.putInt(getApplicationContext(), "favoritedelete", 0);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		layoutRoot = (LinearLayout)findViewById(R.id.fast_layout);
		backLayout = (LinearLayout) findViewById(R.id.layout_backtomain);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FastActivity.this, "f_backtomain");

				Intent intent = new Intent(FastActivity.this, MainActivity.class);
				startActivity(intent);

				// MainActivity is started and then this task is moved to the back instead of
				// calling finish, so this screen is not destroyed here.
				moveTaskToBack(true);
			}
		});

		userFaceView = (ImageView) findViewById(R.id.fast_userface);
		messageBg = (LinearLayout) findViewById(R.id.fast_message_bg);
		messageText = (TextView)findViewById(R.id.fast_message_txt);
		
		// The badge starts hidden, and updateBadge shows it once a count above zero arrives.
		messageBg.setVisibility(View.GONE);

		menuRedDot = (ImageView) findViewById(R.id.iv_menu_red);
		// This line can only make the red dot visible. It is hidden when a page other than 1 is
		// selected.
		if (PreferenceUtil.hasRedDot(this)) {
			menuRedDot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 消息数量，可从多个子界面传送过来
	 */
	private int commentCount = 0;
	/**
	 * messageCount adds up over the count messages and is set back to 0 in loadUserInfo before
	 * each new round of requests. commentCount is replaced by each comment message, and totalCount
	 * is their sum.
	 */
	private int messageCount = 0;
	private int totalCount = 0;// 消息总数量

	/**
	 * 消息Handler
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MessagecountModel messagecountModel = null;
				int count = 0;

				switch (msg.what) {
				case 32: // 新的评论

					commentCount = msg.arg1;
					// arg1 carries the full comment count, so it replaces the old value rather
					// than adding to it.
					totalCount = commentCount + messageCount;
					updateBadge(totalCount);

					break;

				case 69889:// 未读消息数量

					messagecountModel = new MessagecountModel();
					messagecountModel = (MessagecountModel) msg.obj;
					// Adds this reply's total to messageCount, so the badge sums it with the other
					// count reply of the same round.
					messageCount = messageCount + messagecountModel.getTotalCount();

					totalCount = messageCount + commentCount;
					updateBadge(totalCount);

					break;

				case 69893:
					// msg.obj must be an Integer here, because the cast and unboxing throw on any
					// other type or on null.
					count = (Integer) msg.obj;

					messageCount = messageCount + count;
					totalCount = commentCount + messageCount;
					updateBadge(totalCount);

					break;
				case 1118274: // 显示广告弹窗
					// 获取手机型号
					String phoneType = Build.MODEL;
					// Runs when the delayed popup message comes due and passes the device model to
					// SignInManager.postAdShow.
					SignInManager.getInstance().postAdShow(FastActivity.this, phoneType);
					break;
				case 1:
					// Only arg2 0 is handled, with an AdWallModel in obj. Other arg2 values are
					// ignored.
					switch (msg.arg2) {
					case 0:
						AdWallModel adWallModel = (AdWallModel) msg.obj;

						//弹出节日弹窗
						adWallHelper.showFestivalIfNew(adWallModel);

						// With the switch on, only the first reply after onCreate (firstshowad 0)
						// schedules the popup after adcontroltime ms, 5000 by default, and then
						// sets firstshowad to 1. Later popups are scheduled by loadData on resume.
						// The switch value is saved under adWallOnoffKey for loadData to read.
						if (adWallModel.getOnoff() == 1) {
							//是否是第一次启动广告弹窗
							int firstshowad = PreferenceUtil.getInt(getApplicationContext(), "firstshowad", 0);
							if (firstshowad == 0) {
								handler.sendEmptyMessageDelayed(1118274, PreferenceUtil.getInt(getApplicationContext(),
										"adcontroltime", 5000)); 

								PreferenceUtil.putInt(getApplicationContext(), "firstshowad", 1);
							}

							PreferenceUtil.putInt(getApplicationContext(), AppConfig.adWallOnoffKey, 1);
						} else {
							PreferenceUtil.putInt(getApplicationContext(), AppConfig.adWallOnoffKey, 0);
						}
				        break;
					default:
						break;
					}
					break;

				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the whole task to the background, and the event is still passed to super
			// afterward.
			moveTaskToBack(true);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 广告缓存时间超过4个小时则更新为当前时间
	 */
	private void refreshAdCache() {
		String adcachetime = PreferenceUtil.getString(getApplicationContext(), "adcachetime");
		// A missing or empty stored value counts as 0. The elapsed time is then the whole current
		// epoch time, so the check below passes.
		if (StringUtils.isEmpty(adcachetime)) {
			adcachetime = "0";
		}

		long timedivide = System.currentTimeMillis() - Long.parseLong(adcachetime);
		// Four hours is 4 * 60 * 60 * 1000 = 14,400,000 ms. The stored time changes only when more
		// than that has passed since it was last written.
		if (timedivide > 4 * 60 * 60 * 1000) {
			PreferenceUtil.putString(getApplicationContext(), "adcachetime", String.valueOf(System.currentTimeMillis()));
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// 加载用户头像，未登录显示默认头像
		loadUserInfo();
		// 应用主体颜色
		applyThemeColor();

		//判断广告弹窗
        int adWallOnoff = PreferenceUtil.getInt(getApplicationContext(), AppConfig.adWallOnoffKey, 0);
        // A popup on resume needs both the saved switch at 1 and firstshowad already at 1. On the
        // first resume after onCreate firstshowad is still 0, so the handler's first-time path
        // does the scheduling instead.
        int firstshowad = PreferenceUtil.getInt(getApplicationContext(), "firstshowad", 0);
        // 广告开关打开且已经展示过弹窗，则延时再展示
        if (adWallOnoff == 1 && firstshowad == 1) {
        	handler.sendEmptyMessageDelayed(1118274, PreferenceUtil.getInt(getApplicationContext(),
                    "adcontroltime", 5000)); 
        }
	}

	// 当前主题颜色
	private int themeColor;
	
	/**
	 * 应用主题颜色
	 */
	private void applyThemeColor() {
		// Each of the six listed theme ints picks its own background drawable, and any other
		// stored value leaves the current background as it is. The default int maps to
		// fast_layout_bg4.
		themeColor = PreferenceUtil.getInt(getApplicationContext(), "themecolor", -12274792);

		switch (themeColor) {
		case -887959:
			layoutRoot.setBackgroundResource(R.drawable.fast_layout_bg6);
			break;
		case -1455238:
			layoutRoot.setBackgroundResource(R.drawable.fast_layout_bg2);
			break;
		case -7682684:
			layoutRoot.setBackgroundResource(R.drawable.fast_layout_bg);
			break;
		case -2246699:
			layoutRoot.setBackgroundResource(R.drawable.fast_layout_bg3);
			break;
		case -12144668:
			layoutRoot.setBackgroundResource(R.drawable.fast_layout_bg5);
			break;
		case -12274792:
			layoutRoot.setBackgroundResource(R.drawable.fast_layout_bg4);
			break;
		}
	}

	/**
	 * 更新消息数量显示
	 */
	private void updateBadge(int count) {
		if (count > 0) {
			// A count of 100 or more shows as 99, so 150 displays 99. Zero or a negative count
			// hides the badge.
			if (count >= 100)
				count = 99;
			messageBg.setVisibility(View.VISIBLE);
			messageText.setText("" + count);
		} else {
			messageBg.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载用户信息
	 */
	
	private void loadUserInfo() {
		boolean loginFlag = LoginHelper.checkLogin(this, false);
		if (loginFlag) {
			UserModel user = UserStatsDao.getInstance().getUser();

			// When the login check passes but no user is stored, nothing changes: the avatar and
			// badge keep what they showed before.
			if (user != null) {
				avatarLoader.displayImage(ApiUrls.primaryHost + user.getUserface(), userFaceView);

				// 异步加载消息数量
				messageCount = 0;

				// messageCount has just been set to 0, so this round's count replies add up from
				// scratch on each resume. Both requests post their results to handler.
				ThreadedApiCalls.sendMessageAsync(handler, user.getId());
				ThreadedApiCalls.sendMessageReadAsync(handler, user.getId());

				// 加载后台消息
				ThreadedApiCalls.loadSystemMessageAsync(handler);
			}
		} else {
			// When logged out, the default avatar is shown, and the badge is left as it was.
			userFaceView.setImageResource(R.drawable.login_userface);
		}
	}

}
