/*
 * Runs the app's main screen: a content fragment, a tabbed pager, a sliding side menu with account
 * and navigation entries, and a top bar whose buttons open search, writing and the points wall.
 * onCreate sets up the SDKs, does one-time preference seeding, resets per-launch flags, builds the
 * views, then creates the handler before starting the config, expression-check and message threads
 * that receive it. onResume reapplies theme and user info, then uses millisecond timestamps stored
 * as strings in preferences to decide whether to refresh online config (over 2 hours), show the
 * notice dialog (over 4 hours) and offer the ad dialog. Broadcast actions and preference keys are
 * the shared state linking this screen to the expression update service and to other screens.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bx.pay.BXPay;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.config.ServerConfig;
import com.belrerel.yanwenzi.business.adapter.MainPagerAdapter;
import com.belrerel.yanwenzi.business.manager.ExpressionManager;
import com.belrerel.yanwenzi.business.manager.UserManager;
import com.belrerel.yanwenzi.business.model.AdModel;
import com.belrerel.yanwenzi.business.model.UserInfo;
import com.belrerel.yanwenzi.business.view.PagerSlidingTabStrip;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.cache.ad.AdCache;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.config.AppConstants;
import com.belrerel.yanwenzi.common.service.CheckDateService;
import com.belrerel.yanwenzi.common.service.ExpressionUpdateService;
import com.belrerel.yanwenzi.common.util.CircleImageLoader;
import com.belrerel.yanwenzi.common.util.NetworkHelper;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;
import com.belrerel.yanwenzi.common.util.ThemeHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.CanvasTransformer;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import i.u.x.os.OffersManager;
import i.u.x.st.SpotManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import net.norneria.android.EcomManager;

/**
 * The view fields are assigned in initSlidingMenu and initViews during onCreate, so onResume,
 * refreshUserInfo and the dialogs can rely on them only after onCreate has run.
 */
public class MainActivity2 extends BaseThemeActivity {
	/**
	 * Restored from the saved bundle under "mContent" when one exists, otherwise a new
	 * HomeFragment; either way it is placed into content_frame.
	 */
	private Fragment contentFragment;

	private RelativeLayout topBar;
	private LinearLayout titleLayout;
	private LinearLayout myWorkLayout;
	private LinearLayout myCollectLayout;
	private LinearLayout settingLayout;
	/**
	 * Entry to the points wall; refreshUserInfo hides it for users whose VIP flag is 1 and shows
	 * it otherwise.
	 */
	LinearLayout adLayout;
	private LinearLayout searchLayout;
	private LinearLayout writeLayout;
	private TextView loginText;
	private TextView usernameText;
	private ImageView userfaceImage;
	private ImageView barIconImage;
	/**
	 * Set from the menu view in initSlidingMenu; checkExpressionUpdate switches it to the "new"
	 * drawable once the expression update flag is 1.
	 */
	ImageView settingIcon;
	private CircleImageLoader userfaceLoader;
	private CircleImageLoader barIconLoader;
	/**
	 * Re-applied on every onResume after the theme color and user info are refreshed.
	 */
	private ThemeHelper statusHelper;

	// 主题颜色
	private int themeColor;
	// 用户提示信息
	LinearLayout mainMessageBg;
	LinearLayout menuMessageBg;
	TextView mainMessageText;
	TextView menuMessageText;

	// 用来显示主页面
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;

	// 侧边栏
	SlidingMenu slidingMenu;

	// 更新提示窗口
	Dialog updateDialog;
	// 广告提示窗口
	Dialog adDialog;
	/**
	 * Assigned in showFestivalDialog; its confirm button dismisses whichever dialog this field
	 * holds at click time.
	 */
	Dialog festivalDialog;

	/**
	 * Created by initHandler only after initViews, and handed to the message thread, the config
	 * thread and showNoticeDialog; UpdateReceiver also posts the download-done message to it.
	 */
	Handler handler;// 消息处理Handler

	/**
	 * Registered once per action in onCreate; the single unregisterReceiver in onDestroy removes
	 * every filter registered for this receiver.
	 */
	private UpdateReceiver updateReceiver;

	// 双击计时
	public long lastBackPress = 0;

	List<AdModel> adModels = new ArrayList<AdModel>();

	// 平台提示Dialog
	Dialog scoreDialog;
	/**
	 * Holds the register/login prompt; all three of its buttons dismiss it through this field.
	 */
	Dialog loginDialog;

	BXPay bxPay;

	// 消息的what
	private final int msgExpressionStart = 69751;
	/**
	 * Sent empty to handler by UpdateReceiver when download progress reaches 100.
	 */
	private final int msgExpressionDone = 69752;

	private final int requestCodeShare = 1052724;
	// 常量管理
	private ExpressionManager prefStore = ExpressionManager.getInstance();
	// 友盟分享控制器
	private UMSocialService socialService = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Order matters: the view fields must exist before initHandler, checkExpressionUpdate (which
	 * uses settingIcon) and the background threads, and before onResume touches topBar and
	 * tabStrip.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置contentview
		setContentView(R.layout.layout_main);

		// 首先解决侧边栏问题
		if (findViewById(R.id.menu_frame) == null) {
			// Without a menu_frame view in the content layout, the menu layout is supplied and
			// sliding is enabled; with one, a blank View is set as the behind content and sliding
			// is disabled.
			a(R.layout.menu_frame);
			m().setSlidingEnabled(true);
		} else {
			setBehindContentView(new View(this));
			m().setSlidingEnabled(false);
		}
		// With touch mode NONE, swiping over the content does not open the menu; the title click
		// calls toggle instead.
		m().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		if (savedInstanceState != null) {
			contentFragment = e().a(savedInstanceState, "mContent");
		}

		// Covers both a fresh start and a bundle that held no fragment.
		if (contentFragment == null) {
			contentFragment = HomeFragment.newInstance(e());
		}
		e().a()
				.a(R.id.content_frame, contentFragment).a();
		// 初始化SlidingMenu
		initSlidingMenu();

		// Registers this activity with the application object, whose exit() the second back press
		// calls.
		MyApplication.getInstance().addActivity(this);

		// TestIn初始化
		TestinAgent.init(this, AppConfig.TESTIN_KEY);
		// 初始化积分广告
		EcomManager.getInstance(MainActivity2.this).init(AppConfig.ECOM_APP_ID,
				AppConfig.ECOM_APP_SECRET, false);

		OffersManager.getInstance(this).onAppLaunch();
		SpotManager.getInstance(this).loadSpotAds();
		SpotManager.getInstance(this).setSpotOrientation(0);

		// Registering both SSO handlers lets onActivityResult find the right one by request code
		// and forward the authorization result.
		socialService.getConfig().setSsoHandler(new SinaSsoHandler());
		socialService.getConfig().setSsoHandler(new TencentWBSsoHandler());

		// 获取notifyflag标记
		int notifyFlag = PrefHelper.getInt(getApplicationContext(), "notifyflag",
				Integer.valueOf(0));
		// initNotify runs only while notifyflag reads 0, which is also the default when the key is
		// absent.
		if (notifyFlag == 0) {
			initNotify();
		}

		prefStore.setMode(-1);
		// 获取flag20141222标记
		int flag = PrefHelper.getInt(getApplicationContext(), "flag20141222",
				Integer.valueOf(0));
		// One-time seeding guarded by a flag: it writes the default update date and the festival
		// timestamps, then sets the flag to 1 so later launches skip the block.
		if (flag == 0) {
			// 存储updatedate
			PrefHelper.putString(getApplicationContext(), "updatedate",
					AppConfig.DEFAULT_UPDATE_DATE);
			// 存储节日日期
			saveFestivalDates();

			// 最终将flag20141222标记为1
			PrefHelper.putInt(getApplicationContext(), "flag20141222", 1);
		}

		// 初始化图片加载器
		userfaceLoader = new CircleImageLoader(this, R.drawable.login_userface,
				true);
		// Each loader gets the same drawable that refreshUserInfo restores when the user is logged
		// out.
		barIconLoader = new CircleImageLoader(this, R.drawable.bar_icon, true);

		// 初始化主题工具
		statusHelper = new ThemeHelper(this);
		// 广告缓存
		adCache = new AdCache(this, ServerConfig.AD_CACHE_KEY, false);
		// These per-launch resets matter: adcachetime "0" makes onResume's elapsed time equal to
		// the current epoch millis, far over 2 hours, so online config refreshes on the first
		// resume after every launch; firstshowad 0 keeps onResume from calling showAdIfNeeded
		// until something sets it to 1.
		PrefHelper.putInt(getApplicationContext(), "favoriteselectflag", 0);
		// 设置广告缓存更新时间为0
		PrefHelper.putString(getApplicationContext(), "adcachetime", "0");
		// 设置首次显示广告
		PrefHelper.putInt(getApplicationContext(), "firstshowad", 0);
		// 重置缓存使用标记
		PrefHelper.putInt(getApplicationContext(), "usecacheflag", 0);

		// Built with the activity as context; each registerAction call adds one more registration
		// of this receiver.
		updateReceiver = new UpdateReceiver(this);
		updateReceiver.registerAction("updateprogressaction");
		updateReceiver.registerAction("loginoutaction");

		// 追踪用户的手机型号
		String phoneMode = Build.MODEL;
		// Device model is reported only when non-empty.
		if (!StringHelper.isEmpty(phoneMode)) {
			TestinAgent.setUserInfo(phoneMode);
		}

		// 初始化控件，包括PagerSlidingTabStrip和ViewPager及适配器
		initViews();
		// 初始化handler
		initHandler();

		// handler was created just above, so the threads started from here onward can post to it.
		checkExpressionUpdate();

		// 获取所有消息
		fetchMessages(handler);

		// 检查时间等
		Intent checkIntent = new Intent(this, CheckDateService.class);
		// Starts CheckDateService on every onCreate.
		startService(checkIntent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}

	/**
	 * Runs on every return to the screen: theme, user info and status styling first, then the
	 * time-gated config refresh, list refresh, notice dialog and ad prompt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 应用颜色
		applyThemeColor();

		// 刷新用户信息
		refreshUserInfo();
		statusHelper.apply();

		// 获取广告缓存更新时间
		String adCacheTime = PrefHelper.getString(getApplicationContext(),
				"adcachetime");

		// An empty timestamp counts as never refreshed.
		if (StringHelper.isEmpty(adCacheTime)) {
			// 在线参数更新
			updateOnlineConfig();
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			// Example: stored 1 hour ago gives 3,600,000 ms, under 7,200,000, so no refresh; the
			// "0" written in onCreate always exceeds it. The stored value must be numeric or
			// parseLong throws.
			long distanceTime = currentTimeMillis - Long.parseLong(adCacheTime);
			if (distanceTime > 1000 * 60 * 60 * 2) {// 2小时之后再更新
				// 在线参数更新
				updateOnlineConfig();
			}
		}
		// 获取flag
		int flag = PrefHelper.getInt(getApplicationContext(), "updateflag",
				Integer.valueOf(0));
		// updateflag is only read here, not cleared, so every resume broadcasts initlistaction
		// while it stays 1.
		if (flag == 1) {
			Intent intent = new Intent();
			intent.setAction("initlistaction");
			sendBroadcast(intent);
		}

		String time = PrefHelper.getString(getApplicationContext(),
				"showdialogtime");

		// The notice dialog shows on the first resume ever, then only when over 14,400,000 ms (4
		// hours) have passed; the timestamp is rewritten right after each show.
		if (StringHelper.isEmpty(time)) {
			showNoticeDialog(handler, true);

			PrefHelper.putString(getApplicationContext(),
					"showdialogtime", String.valueOf(System.currentTimeMillis()));
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			long distanceTime = currentTimeMillis - Long.parseLong(time);
			if (distanceTime > 1000 * 60 * 60 * 4) {// 4小时之后再显示Dialog
				showNoticeDialog(handler, true);

				PrefHelper.putString(getApplicationContext(),
						"showdialogtime", String.valueOf(System.currentTimeMillis()));
			}
		}

		// 首先获取是否显示广告
		int showAd = PrefHelper.getInt(getApplicationContext(),
				AppConstants.SHOW_AD_KEY, Integer.valueOf(0));

		// 如果显示广告
		if (showAd == 1) {
			// 首次显示
			int firstShowAd = PrefHelper.getInt(getApplicationContext(),
					"firstshowad", Integer.valueOf(0));
			// Both the show-ad setting and firstshowad must be 1 before showAdIfNeeded applies its
			// own time and daily-count gates.
			if (firstShowAd == 1) {
				showAdIfNeeded();
			}

		}

	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Behind width is 75% of the screen width in pixels, e.g. 1080 px gives 810.
	 */
	private void initSlidingMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		slidingMenu = m();
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeEnabled(false);
		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setFadeDegree(0.25f);
		slidingMenu.setBehindWidth((int) (screenWidth * 0.75));
		slidingMenu.setBackgroundImage(R.drawable.menu_bg);
		slidingMenu.setBackgroundColor(getResources().getColor(R.color.white));
		slidingMenu.setBehindCanvasTransformer(new CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scales the menu from 0.75 when closed to 1.0 when fully open, anchored at the
				// top-left; at percentOpen 0.5 the scale is 0.875.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, 0, 0);
			}
		});

		slidingMenu.setAboveCanvasTransformer(new CanvasTransformer() {

			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Shifts the canvas down by its height times (1 − percentOpen), e.g. height 1000
				// at 0.4 open moves it 600 px.
				canvas.translate(0, canvas.getHeight() * (1 - percentOpen));
			}
		});

		// Inflated with no parent; it is attached only by setMenu at the end of this method.
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.layout_menu, null);
		myWorkLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_mywork);
		myWorkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myWorkIntent = new Intent(getApplicationContext(),
						MyWorkActivity.class);
				startActivity(myWorkIntent);
			}
		});
		myCollectLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_mycollect);
		myCollectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent collectIntent = new Intent(getApplicationContext(),
						MyCollectActivity.class);
				startActivity(collectIntent);
			}
		});
		settingLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_setting);
		settingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(getApplicationContext(),
						SettingActivity.class);
				startActivity(settingIntent);
			}
		});
		loginText = (TextView) menuView.findViewById(R.id.menu_login);
		loginText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent(MainActivity2.this,
						LoginActivity.class);
				startActivity(loginIntent);
			}
		});
		userfaceImage = (ImageView) menuView
				.findViewById(R.id.menu_userface);
		userfaceImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens face settings only when checkLogin reports a logged-in user; with redirect
				// false, a logged-out tap does nothing.
				if (checkLogin(false)) {
					Intent userfaceIntent = new Intent(MainActivity2.this,
							UserFaceSettingActivity.class);
					startActivity(userfaceIntent);
				}
			}
		});
		usernameText = (TextView) menuView
				.findViewById(R.id.menu_username);
		usernameText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same gate as the face image: the nickname also leads to face settings and does
				// nothing when logged out.
				if (checkLogin(false)) {
					Intent usernameIntent = new Intent(MainActivity2.this,
							UserFaceSettingActivity.class);
					startActivity(usernameIntent);
				}
			}
		});

		settingIcon = (ImageView) menuView.findViewById(R.id.img_setting);

		// Must follow all the findViewById calls on menuView, since the listeners above are
		// attached before the view is added.
		slidingMenu.setMenu(menuView);
	}

	private void initViews() {
		// 找到PagerSlidingTabStrip
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps two pages on each side of the current one alive, so switching between nearby tabs
		// does not rebuild them.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new MainPagerAdapter(e());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setBackgroundColor(getResources().getColor(R.color.white));
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new TabPageChangeListener(this));

		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		barIconImage = (ImageView) findViewById(R.id.bar_icon);

		titleLayout = (LinearLayout) findViewById(R.id.layout_title);
		titleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
		adLayout = (LinearLayout) findViewById(R.id.layout_ad);
		// Opens the points wall only when a network connection is reported; otherwise it shows a
		// short toast (duration 0 is LENGTH_SHORT).
		adLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 积分广告
				if (NetworkHelper.isConnected(getApplicationContext())) {
					Intent intent = new Intent(MainActivity2.this,
							AdIntegralWallActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "网络又抽了~", 0).show();
				}

			}
		});
		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		searchLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(MainActivity2.this,
						SearchActivity.class);
				startActivity(searchIntent);
			}
		});
		writeLayout = (LinearLayout) findViewById(R.id.layout_write);
		writeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 投稿前需要登录
				if (!checkLogin(false)) {
					showRegisterLoginDialog();
				} else {
					Intent writeIntent = new Intent(MainActivity2.this,
							WriteActivity.class);
					startActivity(writeIntent);
				}
			}
		});

		mainMessageBg = (LinearLayout) findViewById(R.id.main_message_bg);
		mainMessageText = (TextView) findViewById(R.id.main_message_txt);
		menuMessageBg = (LinearLayout) findViewById(R.id.menu_message_bg);
		menuMessageText = (TextView) findViewById(R.id.menu_message_txt);

		// Message views start hidden here.
		mainMessageBg.setVisibility(View.GONE);
		mainMessageText.setVisibility(View.GONE);
		menuMessageBg.setVisibility(View.GONE);
		menuMessageText.setVisibility(View.GONE);
	}

	/** 在线参数更新 **/
	private void updateOnlineConfig() {
		// 请求配置参数
		runHandlerTask(handler, AppConfig.CONFIG_TYPE);
		// 广告缓存更新
		adCache.refresh();
		// The shareurl read next is whatever online config value is available at the moment of
		// this call, and it is stored even if null or empty.
		MobclickAgent.updateOnlineConfig(MainActivity2.this);

		String shareUrl = MobclickAgent.getConfigParams(MainActivity2.this,
				"shareurl");
		PrefHelper.putString(getApplicationContext(), "shareurl", shareUrl);

		// Stamping the time restarts the 2-hour window that onResume checks.
		PrefHelper.putString(getApplicationContext(), "adcachetime",
				String.valueOf(System.currentTimeMillis()));
	}

	private void initHandler() {
		handler = new MainHandler(this);
	}

	/** 同步用户数据 **/
	private void syncUserData(String username) {
		// Runs a new UserSyncThread on each call; refreshUserInfo calls this on every resume while
		// logged in.
		new UserSyncThread(this, username).start();
	}

	/** 启动配置请求线程，结果交给handler **/
	private void runHandlerTask(Handler handler, String type) {
		// The handler passed in, not necessarily the field, is given to the thread.
		new ConfigRequestThread(this, handler, type).start();
	}

	/** 检查表情更新 **/
	private void checkExpressionUpdate() {
		// 首先检查是否已经更新
		int checkFlag = PrefHelper.getInt(getApplicationContext(),
				"expressionupdateflag", Integer.valueOf(0));
		// Flag 1 only swaps the setting icon; flag 0 starts the check thread only when connected,
		// so an offline launch skips the check and the next launch tries again.
		if (checkFlag == 1) {
			// 已经检查过-显示图标
			settingIcon.setImageResource(R.drawable.menu_setting_new);
		} else {
			// 检测网络
			if (NetworkHelper.isConnected(getApplicationContext())) {// 有网络
				new ExpressionCheckThread(this).start();
			}
		}

	}

	/** 获取消息内容 **/
	private void fetchMessages(Handler handler) {
		new MessageFetchThread(this, handler).start();
	}

	/**
	 * Back needs a second press within 2000 ms to exit. Example: lastBackPress starts at 0, so the
	 * first press toasts and stamps time t; a press at t+1500 exits, while one at t+2500 toasts
	 * and restamps. Returning true consumes the key so the default back handling never finishes
	 * the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPress > 2000) {
				Toast.makeText(getApplicationContext(), R.string.exit_msg, 0)
						.show();
				lastBackPress = System.currentTimeMillis();
			} else {// 退出
				MyApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 应用主题颜色 **/
	private void applyThemeColor() {
		// The stored theme color, with a fixed integer default when unset, tints the top bar and
		// tab strip and is reused by every dialog built later.
		themeColor = PrefHelper.getInt(getApplicationContext(),
				"themecolor",
				Integer.valueOf(-12274792));
		topBar.setBackgroundColor(themeColor);
		tabStrip.setTextColor(themeColor);
		tabStrip.setIndicatorColor(themeColor);

		// colorchangedaction is broadcast on every resume so listening screens recolor.
		Intent intent = new Intent();
		intent.setAction("colorchangedaction");
		sendBroadcast(intent);

		int changeFlag = PrefHelper.getInt(getApplicationContext(),
				"changefavoriteshow", Integer.valueOf(0));
		// changefavoriteshow acts as a one-shot flag: it is broadcast once, then cleared back to
		// 0.
		if (changeFlag == 1) {
			Intent changeShowIntent = new Intent();
			changeShowIntent.setAction("changefavoriteshowaction");
			sendBroadcast(changeShowIntent);

			PrefHelper.putInt(getApplicationContext(), "changefavoriteshow", 0);
		}
	}

	/**
	 * Inner class, so it reads the outer activity's progressDialog and handler and sends
	 * broadcasts through the outer context.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		private Context appContext;

		public UpdateReceiver(Context appContext) {
			this.appContext = appContext;
		}

		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			appContext.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent resultIntent) {
			// Progress is read with a default of 0 and applied only while the progress dialog
			// exists and is showing; any progress broadcast arriving when it is not shown is
			// dropped.
			if (resultIntent.getAction().equals("updateprogressaction")) {
				int loginResult = resultIntent.getIntExtra("progress", 0);
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.setProgress(loginResult);
						// At 100 the download is finished: the dialog closes, lists reload via
						// initlistaction, and the handler is told.
						if (loginResult == 100) {
							progressDialog.dismiss();
							Toast.makeText(
									getApplicationContext(),
									R.string.expression_update_complete,
									Toast.LENGTH_SHORT).show();
							// 刷新表情
							Intent intent = new Intent();
							intent.setAction("initlistaction");
							sendBroadcast(intent);
							// 通知下载完成
							handler.sendEmptyMessage(msgExpressionDone);
						}
					}
				}
			}
			// Logging in or out elsewhere refreshes the menu and top bar right away.
			if (resultIntent.getAction().equals("loginoutaction")) {
				// 刷新用户信息
				refreshUserInfo();
			}
		}
	}

	/** 显示更新提示对话框 **/
	private void showUpdateDialog(int messageIconNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		LinearLayout layoutDouble = (LinearLayout) view
				.findViewById(R.id.layout_double);
		LinearLayout layoutSingle = (LinearLayout) view
				.findViewById(R.id.layout_single);
		// The two-button layout is used here; the single-button one is hidden.
		layoutDouble.setVisibility(View.VISIBLE);
		layoutSingle.setVisibility(View.GONE);
		TextView dialogTitle = (TextView) view
				.findViewById(R.id.dialog_title);
		LinearLayout lineLayout = (LinearLayout) view
				.findViewById(R.id.line);
		lineLayout.setBackgroundColor(themeColor);
		dialogTitle.setTextColor(themeColor);
		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_tv);
		TextView btnDownload = (TextView) view.findViewById(R.id.btn_positive);
		TextView btnCancel = (TextView) view.findViewById(R.id.btn_negative);
		dialogContent.setText("表情库又添加了" + messageIconNum + "条表情哦！点击更新吧~");
		dialogContent.setTextColor(themeColor);
		btnDownload.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnDownload.setText(R.string.update_now);
		btnDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service is started before the dialog is dismissed, and
				// startExpressionService shows the progress dialog itself.
				startExpressionService();
				updateDialog.dismiss();
			}
		});
		btnCancel.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});

		builder.setView(view);
		updateDialog = builder.create();
		if (!updateDialog.isShowing()) {
			updateDialog.show();
		}
	}

	/** 显示广告提示对话框 **/
	private void showAdDialog(final int type, final int count) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialogview,
				null);
		LinearLayout layoutOne = (LinearLayout) view
				.findViewById(R.id.layout_one);
		LinearLayout layoutTwo = (LinearLayout) view
				.findViewById(R.id.layout_two);
		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_tv);
		dialogContent.setTextColor(themeColor);
		// count 3 shows layout_two and any other count shows layout_one.
		if (count == 3) {
			layoutOne.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.VISIBLE);
		} else {
			layoutOne.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.GONE);
		}

		switch (type) {
		case 0:// 每次显示一条
			// Remaining count becomes the ordinal: count 3 shows "第1次" and count 1 shows "第3次".
			// Types other than 0 and 1 leave the text unset.
			dialogContent.setText("今天会弹出3次广告\n现在是第" + (4 - count)
					+ "次喔\n~\u0e05( \u0333\u2022 \u25e1 \u2022 \u0333)\u0e05~");
			break;
		case 1:// 今天的广告已弹完
			dialogContent.setText("今天的广告弹完啦\n感觉自己萌萌哒~\n(*\u00b4\ufe36`*)");
			break;
		}

		LinearLayout dialogBtn = (LinearLayout) view
				.findViewById(R.id.dialog_btn);
		dialogBtn.setBackgroundResource(ThemeHelper.getButtonBackground());
		// Both button listeners receive type and count, so any decrement or follow-up is decided
		// there.
		dialogBtn.setOnClickListener(new AdDialogButtonListener(this, type, count));

		LinearLayout gotoClose = (LinearLayout) view
				.findViewById(R.id.gotoclosead);
		gotoClose.setBackgroundResource(ThemeHelper.getButtonBackground());

		gotoClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity2.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout dialogOk = (LinearLayout) view
				.findViewById(R.id.dialog_ok);
		dialogOk.setBackgroundResource(ThemeHelper.getButtonBackground());
		dialogOk.setOnClickListener(new AdDialogOkListener(this, type, count));

		builder.setView(view);
		adDialog = builder.create();
		// Only the "all shown today" dialog (type 1) can be cancelled with back or an outside tap.
		adDialog.setCancelable(type == 1);
		if (!adDialog.isShowing()) {
			// A score dialog still on screen is dismissed so the two prompts do not stack.
			if (scoreDialog != null) {
				scoreDialog.dismiss();
			}
			adDialog.show();
		}
	}

	/** 显示广告Dialog **/
	public void showAdIfNeeded() {
		// 检测网络
		if (NetworkHelper.isConnected(MyApplication.getInstance())) {
			String updateTimeStr = PrefHelper.getString(
					getApplicationContext(), "checktadservicetime");
			// An empty stored check time is treated as "0", i.e. never checked.
			if (StringHelper.isEmpty(updateTimeStr)) {
				updateTimeStr = "0";
			} else {
				updateTimeStr = PrefHelper.getString(
						getApplicationContext(), "checktadservicetime");
			}
			// Gate of 150,000 ms (2.5 minutes); abs also lets a clock moved backwards pass.
			// Example: a check 100,000 ms ago stops here without updating the timestamp.
			if (Math.abs(System.currentTimeMillis()
					- Long.parseLong(updateTimeStr)) > 150000) {// 2.5分钟
				// 获取当天日期
				int currentDate = Calendar.getInstance().get(Calendar.DATE);
				int updateDate = PrefHelper.getInt(
						getApplicationContext(), "currentdate",
						Integer.valueOf(0));
				if (currentDate != updateDate) {// 不是当天
					// 设置显示广告次数
					PrefHelper.putInt(getApplicationContext(),
							"currentadshowtimes", 3);

					// 并保存当前日期
					PrefHelper.putInt(getApplicationContext(), "currentdate",
							currentDate);
				}

				// 新显示
				int newShowFlag = PrefHelper.getInt(getApplicationContext(),
						"newshowadflag", Integer.valueOf(0));
				// newshowadflag must be 0 for a dialog to be offered; the count defaults to 3 when
				// absent.
				if (newShowFlag == 0) {
					// 此刻显示
					int currentShowAdTimes = PrefHelper.getInt(
							getApplicationContext(), "currentadshowtimes",
							Integer.valueOf(3));

					// A dialog opens only when some shows remain and no ad dialog is currently on
					// screen.
					if (currentShowAdTimes > 0) {
						// 是否显示
						if (adDialog == null) {
							showAdDialog(0, currentShowAdTimes);
						} else {
							if (!adDialog.isShowing()) {
								showAdDialog(0, currentShowAdTimes);
							}
						}
					}
				}
				// 记录本次检查时间
				PrefHelper.putString(getApplicationContext(),
						"checktadservicetime",
						String.valueOf(System.currentTimeMillis()));
			}
		}
	}

	/** 显示去广告Dialog **/
	public void showScoreDialog(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.addialog,
				null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.title);
		dialogTitle.setTextColor(themeColor);
		LinearLayout lineLayout = (LinearLayout) view
				.findViewById(R.id.line);
		lineLayout.setBackgroundColor(themeColor);
		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_tv);
		dialogContent.setTextColor(themeColor);
		// nextInt(5) gives 0 to 4, so one of the five texts is always chosen.
		int randomNum = (new Random()).nextInt(5);
		switch (randomNum) {
		case 0:
			dialogContent
					.setText("消耗500积分或支付10块小费，尽享土豪无广告版喵呜颜文字，要不您试试？");
			break;
		case 1:
			dialogContent
					.setText("要不要花500积分或10块大洋把我从广告君那赎身啊，要不要啊( \uff61\u2299\u256f \u2083\u2299\u256f\u1edd)\u06be");
			break;
		case 2:
			dialogContent
					.setText("客官，快把人家从广告君那解救出来吧\u5624\u5624\u5624，只要500积分或10块大洋~");
			break;
		case 3:
			dialogContent.setText("500积分或10块大洋，小清新无广告版喵呜铛铛铛~登场~");
			break;
		case 4:
			dialogContent.setText("去除广告，花500积分或支付10元即可，货真价实，童叟无欺~");
			break;
		}
		LinearLayout btnUseScore = (LinearLayout) view
				.findViewById(R.id.btn_usescore);
		btnUseScore.setBackgroundResource(ThemeHelper.getButtonBackground());
		// The listeners get both this activity and the caller's context, since the dialog may be
		// built for another Activity.
		btnUseScore.setOnClickListener(new UseScoreListener(this, context));
		LinearLayout btnUseMoney = (LinearLayout) view
				.findViewById(R.id.btn_usemoney);
		btnUseMoney.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnUseMoney.setOnClickListener(new UseMoneyListener(this, context));
		LinearLayout btnCancel = (LinearLayout) view
				.findViewById(R.id.btn_cancel);
		btnCancel.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling resets today's remaining ad count to 3.
				PrefHelper.putInt(getApplicationContext(),
						"currentadshowtimes", 3);
				scoreDialog.dismiss();
			}
		});

		builder.setView(view);
		scoreDialog = builder.create();
		if (!scoreDialog.isShowing()) {
			scoreDialog.show();
		}
	}

	/**
	 * Reuses the score dialog layout and relabels its two action buttons as register and login.
	 */
	final void showRegisterLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.addialog, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.title);
		dialogTitle.setTextColor(themeColor);
		LinearLayout lineLayout = (LinearLayout) view
				.findViewById(R.id.line);
		lineLayout.setBackgroundColor(themeColor);
		TextView dialogContent = (TextView) view.findViewById(R.id.dialog_tv);
		dialogContent.setTextColor(themeColor);
		dialogContent.setText("为了榜上有大名，投稿请先登录或注册( ..\u203a\u1d17\u2039..)");

		LinearLayout btnUseScore = (LinearLayout) view
				.findViewById(R.id.btn_usescore);
		TextView usescoreText = (TextView) view
				.findViewById(R.id.btn_usescore_text);
		usescoreText.setText("注册");
		btnUseScore.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnUseScore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button dismisses loginDialog before starting the next screen.
				loginDialog.dismiss();
				// 跳转到注册页面
				Intent intent = new Intent(MainActivity2.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout btnUseMoney = (LinearLayout) view
				.findViewById(R.id.btn_usemoney);
		TextView useMoneyText = (TextView) view
				.findViewById(R.id.btn_usemoney_text);
		useMoneyText.setText("登录");
		btnUseMoney.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnUseMoney.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
				// 跳转到登录页面
				Intent intent = new Intent(MainActivity2.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout btnCancel = (LinearLayout) view
				.findViewById(R.id.btn_cancel);
		btnCancel.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
			}
		});

		builder.setView(view);
		loginDialog = builder.create();
		if (!loginDialog.isShowing()) {
			loginDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes with no registered SSO handler return null and are left alone.
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
	}

	/** 刷新个人资料，退出登录、修改资料的时候调用 **/
	private void refreshUserInfo() {
		// Logged in: hide the login entry and show the nickname and avatar; if the current user is
		// null, the views keep their previous content.
		if (checkLogin(false)) {
			loginText.setVisibility(View.GONE);
			usernameText.setVisibility(View.VISIBLE);
			UserInfo userInfo = UserManager.getInstance().getCurrentUser();
			if (userInfo != null) {
				usernameText.setText(userInfo.getNickname());
				// Avatar URL is BASE_URL plus the user's relative face path, loaded into both the
				// menu avatar and the top-bar icon.
				userfaceLoader
						.loadImage(ServerConfig.BASE_URL + userInfo.getFaceUrl(), userfaceImage);
				barIconLoader.loadImage(ServerConfig.BASE_URL + userInfo.getFaceUrl(), barIconImage);
				if (userInfo.getVipFlag() == 1) {// 是会员
					adLayout.setVisibility(View.GONE);
				} else {
					adLayout.setVisibility(View.VISIBLE);
				}

				syncUserData(userInfo.getUserId());
			}
		} else {
			loginText.setVisibility(View.VISIBLE);
			loginText.setBackgroundResource(ThemeHelper.getButtonBackground());
			usernameText.setVisibility(View.GONE);
			userfaceImage.setImageResource(R.drawable.login_userface);
			barIconImage.setImageResource(R.drawable.bar_icon);
			adLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when loginflag is 1, a current user exists and its userId is non-empty. An
	 * empty userId clears loginflag; a null user with the flag set returns false without
	 * redirecting. redirect true opens LoginActivity and toasts; every call in this class passes
	 * false.
	 */
	private boolean checkLogin(boolean redirect) {
		boolean result;
		int loginFlag = PrefHelper.getInt(getApplicationContext(), "loginflag",
				Integer.valueOf(0));
		if (loginFlag == 1) {// 已经登录
			UserInfo userInfo = UserManager.getInstance().getCurrentUser();
			if (userInfo != null) {
				if (StringHelper.isEmpty(userInfo.getUserId())) {
					// 用户信息无效，清除登录标记
					PrefHelper.putInt(getApplicationContext(),
							"loginflag", 0);
					if (redirect) {
						Intent loginIntent = new Intent(MainActivity2.this,
								LoginActivity.class);
						startActivity(loginIntent);

						Toast.makeText(getApplicationContext(), "请先登录～", 0)
								.show();
					}
					result = false;
				} else {
					result = true;
				}
			} else {
				result = false;
			}
		} else {
			if (redirect) {
				Intent loginIntent = new Intent(MainActivity2.this,
						LoginActivity.class);
				startActivity(loginIntent);

				Toast.makeText(getApplicationContext(), "请先登录～", 0).show();
			}
			result = false;
		}
		return result;
	}

	/** 显示节日提示对话框 **/
	public void showFestivalDialog(final Activity context, final String action, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.festivaldialog, null);
		TextView dialogContent = (TextView) view
				.findViewById(R.id.common_content_txt);
		TextView dialogConfirm = (TextView) view
				.findViewById(R.id.common_btn_txt);
		dialogContent.setTextColor(themeColor);
		dialogConfirm.setBackgroundResource(ThemeHelper.getButtonBackground());

		dialogContent.setText(action);
		dialogConfirm.setText(message);
		dialogConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				festivalDialog.dismiss();
			}
		});

		builder.setView(view);
		festivalDialog = builder.create();
		if (!festivalDialog.isShowing()) {
			festivalDialog.show();
		}
	}

	/** 存储节日日期 **/
	public void saveFestivalDates() {
		// Both festival keys get the same current timestamp through ExpressionManager.
		String currentTime = String.valueOf(System.currentTimeMillis());
		// 存储圣诞节
		prefStore.put("圣诞节", currentTime);
		// 存储新年
		prefStore.put("新年", currentTime);
	}

	/** 启动版本更新检查 **/
	public void checkAppUpdate() {
		// Starts a new AppUpdateThread for this activity on each call.
		new AppUpdateThread(this).start();
	}

	/** 启动表情下载服务更新 **/
	public void startExpressionService() {
		// The progress dialog is shown before the service starts, since UpdateReceiver only
		// advances it while it is showing.
		showProgressDialog(this);
		// 读下updatedate
		String updateDate = PrefHelper.getString(getApplicationContext(),
				"updatedate");
		// An empty stored update date falls back to the same default seeded in onCreate; the
		// result is passed to the service as the "date" extra.
		if (StringHelper.isEmpty(updateDate)) {
			updateDate = AppConfig.DEFAULT_UPDATE_DATE;
		}
		Intent expressionService = new Intent(this,
				ExpressionUpdateService.class);
		expressionService.putExtra("date", updateDate);
		startService(expressionService);
	}
}
