package com.belrerel.yanwenzi.business.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.DeviceInfo;
import com.belrerel.yanwenzi.business.activity.funword.MycollectActivity;
import com.belrerel.yanwenzi.business.activity.funword.MycommentActivity;
import com.belrerel.yanwenzi.business.activity.funword.MywordActivity;
import com.belrerel.yanwenzi.business.activity.funword.MyworkActivity;
import com.belrerel.yanwenzi.business.activity.funword.ReadingmainActivity;
import com.belrerel.yanwenzi.business.activity.funword.WriteActivity;
import com.belrerel.yanwenzi.business.adapter2.FragmentListPagerAdapter;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.fragment.CardWebFragment;
import com.belrerel.yanwenzi.business.helper.FestivalDialog;
import com.belrerel.yanwenzi.business.helper.FloatWindowHelper;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.NotificationHelper;
import com.belrerel.yanwenzi.business.helper.SignInManager;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.helper.ThreadedApiCalls;
import com.belrerel.yanwenzi.business.model.AdWallModel;
import com.belrerel.yanwenzi.business.model.MessagecountModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.ExpressionService;
import com.belrerel.yanwenzi.business.view.PagerSlidingTabStrip;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.service.CheckDateService;
import com.belrerel.yanwenzi.common.service.DownloadApkService;
import com.belrerel.yanwenzi.common.service.FloatWindowService;
import com.belrerel.yanwenzi.common.update.UpdateManager;
import com.belrerel.yanwenzi.common.util.ImageLoader;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.PrefsUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity {

	private static final String TAG = MainActivity.class.getName();

	private RelativeLayout topBar;
	private ImageView barIcon;
	private LinearLayout titleLayout;
	private LinearLayout searchLayout;
	private LinearLayout readingLayout;
	private LinearLayout writeLayout;
	private LinearLayout mainGameRedBg;
	private LinearLayout gameRedBg;
	private LinearLayout noAdRedBg;
	private LinearLayout messageBg;
	private LinearLayout menuMessageBg;
	private LinearLayout menuReplyBg;
	private TextView messageText;
	private TextView menuMessageText;
	private LinearLayout menuUserLayout;
	private LinearLayout menuMyWork;
	private LinearLayout menuMyCollect;
	private LinearLayout menuSetting;
	private LinearLayout menuMyWord;
	private LinearLayout menuMyHouse;
	private LinearLayout menuMyReply;
	private LinearLayout menuSkin;
	private LinearLayout menuWallpaper;
	private LinearLayout menuVip;
	private LinearLayout menuNoAd;
	private TextView menuLogin;
	private TextView menuReplyText;
	private TextView menuUsername;
	private TextView menuVipLevel;
	private TextView myWordText;
	private ImageView bannerImage;
	private ImageView menuUserFace;
	private ImageView bannerClose;
	private ImageView menuButton;
	private ImageView menuRedDot;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	private SlidingMenu slidingMenu;
	private Handler handler;
	private long lastBackPressTime = 0;
	private ActionReceiver actionReceiver;
	private String deviceModel = "";
	private Fragment contentFragment;

	private ImageLoader userFaceLoader;
	private ImageLoader barIconLoader;
	private LoginHelper loginChecker;
	private NotificationHelper notifyManager;
	private MessagecountModel messageCountModel = new MessagecountModel();
	private FestivalDialog adWallManager;
	private UpdateManager updateChecker;
	private Dialog loginRemindDialog;
	private Dialog floatDialog;
	private int currentTab = 0;
	private FragmentListPagerAdapter pagerAdapter;
	private ExpressionDatabase settingsStore = ExpressionDatabase.getInstance();
	private ExpressionService dataLoader = ExpressionService.getInstance();
	private SharedPreferences floatPrefs;
	private String manufacturer;

	private final String[] tabTitles = new String[] { "表情库", "趣味颜文字",
			"优品精选", };

	private List<String> tabList = new ArrayList<String>();

	private int menuMessageCount = 0;
	private int replyCount = 0;
	private int totalUnreadCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		// Multi-process mode lets this activity and FloatWindowService read the same float-window
		// flag.
		floatPrefs = getSharedPreferences("sp_flowwindow", Context.MODE_MULTI_PROCESS);

		setupContent(savedInstanceState);
		initSlidingMenu();
		MyApplication.getInstance().registerActivity(this);
		initData();
		initViews();
		setupListeners();
		initHandler();
		loadDataAsync(handler);
		startServices();
		applyTheme();

		// The interstitial check waits 500 ms after create so that layout and the async loads
		// started above get going first.
		handler.sendEmptyMessageDelayed(1996, 500L);

		loadBannerAd();
	}

	/**
	 * Nothing is shown when ads are closed or no-ad has been bought. Otherwise SignInManager
	 * decides based on the device model.
	 */
	private void showInterstitialAd() {
		if (PreferenceUtil.isAdClosed(this)
				|| NoAdActivity.isNoAdSuccess(this))
			return;

		SignInManager.getInstance().refreshAdState(this, deviceModel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();

		PreferenceUtil.setFunwordEntered(this, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		if (handler != null) {
			handler.removeMessages(69892);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DeviceInfo.manufacturer != null) {
			manufacturer = DeviceInfo.manufacturer;
		} else {
			manufacturer = android.os.Build.MANUFACTURER;
		}

		if (!FloatWindowHelper.checkFloatPermission(this)) {
			// Without the overlay permission the flag is forced to 0. The reminder dialog is
			// offered only on the listed manufacturers, whose settings pages
			// openPermissionSettings handles.
			floatPrefs.edit().putInt("floatwindowflag", 0).apply();
			if (PreferenceUtil.isFloatRemindNeeded(this)) {
				if (manufacturer.equals("HUAWEI") || manufacturer.equals("Xiaomi") || manufacturer.equals("OPPO")) {
					showFloatWindowDialog();
				}
			}
		} else {
			// With the permission granted but the float window turned off in the app, a short hint
			// points to the settings.
			if (floatPrefs.getInt("floatwindowflag", 0) == 0) {
				Toast.makeText(
						this,
						"建议到本应用的设置界面打开悬浮窗，会有更好的体验哦",
						Toast.LENGTH_SHORT).show();
			}
		}
		// The reminder is cleared after the first resume whatever the outcome, so the dialog shows
		// at most once.
		if (PreferenceUtil.isFloatRemindNeeded(this)) {
			PreferenceUtil.setFloatRemindNeeded(this, false);
		}
		MobclickAgent.onResume(this);
		refreshAdConfig();
		refresh();
		updateAdVisibility();
	}

	private void showFloatWindowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_float_set, null);
		TextView floatDialogtxt = (TextView) dialogView
				.findViewById(R.id.float_dialog_tv);
		TextView floatTitle = (TextView) dialogView
				.findViewById(R.id.float_title);
		floatTitle.setTextColor(ThemeHelper.getThemeColor());
		LinearLayout floatLine = (LinearLayout) dialogView
				.findViewById(R.id.float_line);
		floatLine.setBackgroundColor(ThemeHelper.getThemeColor());
		floatDialogtxt.setTextColor(ThemeHelper.getThemeColor());
		LinearLayout setButton = (LinearLayout) dialogView
				.findViewById(R.id.btn_float);
		setButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		setButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FloatWindowHelper.openPermissionSettings(manufacturer, MainActivity.this);
				floatDialog.dismiss();
			}
		});
		LinearLayout cancelButton = (LinearLayout) dialogView
				.findViewById(R.id.btn_float_cancel);
		cancelButton.setBackgroundResource(ThemeHelper.getButtonBackground());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				floatDialog.dismiss();
			}
		});
		builder.setView(dialogView);
		floatDialog = builder.create();
		if (!floatDialog.isShowing()) {
			floatDialog.show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", contentFragment);
	}

	private void setupContent(Bundle savedInstanceState) {
		// Without a menu_frame in the layout the menu is a sliding panel. With one, the menu is
		// laid out in place, so the behind view is a blank View and sliding is turned off.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);

			getSlidingMenu().setSlidingEnabled(true);
		} else {
			setBehindContentView(new View(this));
			getSlidingMenu().setSlidingEnabled(false);
		}

		// A restored state reuses the saved content fragment rather than adding a second one.
		if (savedInstanceState != null) {
			contentFragment = getSupportFragmentManager().getFragment(savedInstanceState,
					"mContent");
		}

		if (contentFragment == null) {
			contentFragment = MainFragment.newInstance(getSupportFragmentManager());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, contentFragment)
				.commit();
	}

	private void initData() {
		deviceModel = android.os.Build.MODEL;

		// Leftover DIY expressions with id -1 are removed on every launch.
		settingsStore.deleteDiyExpression(-1);

		userFaceLoader = new ImageLoader(this, R.drawable.login_userface, true);
		barIconLoader = new ImageLoader(this, R.drawable.bar_icon, true);
		loginChecker = new LoginHelper(this);

		adWallManager = new FestivalDialog(this);
		notifyManager = new NotificationHelper(this);
		updateChecker = new UpdateManager(this, ApiUrls.checkUpdateUrl, false);

		// Each action is registered separately with the same receiver. onReceive therefore
		// compares the action string itself.
		actionReceiver = new ActionReceiver(this);
		actionReceiver.registerAction("updateprogressaction");
		actionReceiver.registerAction("loginoutaction");
		actionReceiver.registerAction("movetobackaction");
		actionReceiver.registerAction("cardwebtitlechangeaction");

		int cancelNotify = PreferenceUtil.getInt(
				getApplicationContext(),
				"notifyflag", 0);
		// The notification is shown unless the user has set "notifyflag" to something other than
		// 0.
		if (cancelNotify == 0) {
			notifyManager.showNotification();
		}

		File downloadFolder = new File(AppConfig.downloadDir);
		if (!downloadFolder.exists()) {
			downloadFolder.mkdirs();
		}
		// These flags reset on every launch. In particular, "adcachetime" = "0" forces
		// refreshAdConfig to run on the first resume, and "firstshowad" = 0 re-arms the one-time
		// 69892 message.
		PreferenceUtil.putInt(getApplicationContext(),
				"favoriteselectflag", 0);
		PreferenceUtil
				.putString(getApplicationContext(), "adcachetime", "0");
		PreferenceUtil.putInt(getApplicationContext(),
				"firstshowad", 0);
		PreferenceUtil.putInt(getApplicationContext(),
				"usecacheflag", 0);
		PreferenceUtil.putLong(getApplicationContext(),
				"recommendupdateflag", 0L);
		PreferenceUtil.putLong(getApplicationContext(),
				"newestupdateflag", 0L);
		PreferenceUtil.putLong(MyApplication.getInstance(),
				"expressioncontrolflag", 0L);
	}

	private void initSlidingMenu() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int menuWidth = metrics.widthPixels;

		slidingMenu = getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setFadeEnabled(false);
		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setFadeDegree(0.25f);
		// The menu covers 75% of the screen width. For example, a 1080 px wide screen gives 810
		// px.
		slidingMenu.setBehindWidth((int) (menuWidth * 0.75));
		slidingMenu.setBackgroundColor(getResources().getColor(
				R.color.white));
		slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu grows from 75% to 100% of its size as it opens: 0.75 at closed and 1.0
				// at fully open. It scales around a pivot left of the canvas so it appears to
				// slide in from the edge.
				float scale = (float) (0.75 + 0.25 * percentOpen);
				canvas.scale(scale, scale, -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});
		slidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks from 100% to 80% as the menu opens (1.0 to 0.8), pivoting on
				// its left edge at mid-height.
				float scale = (float) (1.0 - 0.2 * percentOpen);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// Ad badges are re-evaluated each time the menu finishes opening, as well as on
				// resume.
				updateAdVisibility();
			}
		});

		View menuView = LayoutInflater.from(this).inflate(
				R.layout.layout_menu, null);
		menuMyWork = (LinearLayout) menuView.findViewById(R.id.menu_mywork);
		menuMyWork.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Entries that call checkLogin with true require a logged-in user. Collect,
				// settings, skin, wallpaper and VIP open without a login.
				if (LoginHelper.checkLogin(MainActivity.this, true)) {
					MobclickAgent.onEvent(MainActivity.this, "f_mywork");
					Intent intent = new Intent(MainActivity.this,
							MyworkActivity.class);
					startActivity(intent);
				}
			}
		});
		menuMyCollect = (LinearLayout) menuView
				.findViewById(R.id.menu_mycollect);
		menuMyCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "f_mycollect");
				Intent intent = new Intent(MainActivity.this,
						MycollectActivity.class);
				startActivity(intent);
			}
		});
		menuSetting = (LinearLayout) menuView.findViewById(R.id.menu_setting);
		menuSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});
		menuLogin = (TextView) menuView.findViewById(R.id.menu_login);
		menuLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "f_login");
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
		menuUserFace = (ImageView) menuView.findViewById(R.id.menu_userface);
		menuUserFace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LoginHelper.checkLogin(MainActivity.this, true)) {
					Intent intent = new Intent(MainActivity.this,
							UsereditActivity.class);
					startActivity(intent);
				}
			}
		});
		menuUsername = (TextView) menuView.findViewById(R.id.menu_username);
		menuVipLevel = (TextView) menuView
				.findViewById(R.id.menu_user_vip_level);
		menuUserLayout = (LinearLayout) menuView
				.findViewById(R.id.menu_ll_user);
		menuUsername.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LoginHelper.checkLogin(MainActivity.this, true)) {
					Intent intent = new Intent(MainActivity.this,
							UsereditActivity.class);
					startActivity(intent);
				}
			}
		});
		menuMyWord = (LinearLayout) menuView.findViewById(R.id.menu_myword);
		myWordText = (TextView) menuView.findViewById(R.id.tv_myword);
		menuMyWord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LoginHelper.checkLogin(MainActivity.this, true)) {
					Intent intent = new Intent(MainActivity.this,
							MywordActivity.class);
					// The current signature text is passed along so the edit screen starts from
					// it.
					intent.putExtra("myword", myWordText.getText().toString());
					startActivity(intent);
				}
			}
		});
		menuMyHouse = (LinearLayout) menuView.findViewById(R.id.menu_myhouse);
		menuMyHouse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "f_myhome");
				if (LoginHelper.checkLogin(MainActivity.this, true)) {
					UserModel user = UserStatsDao.getInstance().getUser();
					Intent intent = new Intent(MainActivity.this, UserdetailsActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});
		menuMyReply = (LinearLayout) menuView.findViewById(R.id.menu_myreply);
		menuMyReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "f_mymessage");
				if (LoginHelper.checkLogin(MainActivity.this, true)) {
					Intent intent = new Intent(MainActivity.this,
							MycommentActivity.class);
					intent.putExtra("count", messageCountModel);
					startActivity(intent);
				}
			}
		});
		menuSkin = (LinearLayout) menuView.findViewById(R.id.menu_skin);
		menuSkin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SkinActivity.class);
				startActivity(intent);
			}
		});
		menuWallpaper = (LinearLayout) menuView
				.findViewById(R.id.menu_wallpaper);
		menuWallpaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, WallpaperClassifyActivity.class);
				startActivity(intent);
			}
		});
		menuVip = (LinearLayout) menuView.findViewById(R.id.menu_vip);
		menuVip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, OpenVipActivity2.class);
				startActivity(intent);
			}
		});
		menuNoAd = (LinearLayout) menuView.findViewById(R.id.menu_noad);

		slidingMenu.setMenu(menuView);
	}

	private void initTabTitles() {
		for (int i = 0; i < tabTitles.length; i++) {
			// Index 2 is the web tab. A title stored by the web page replaces the built-in one,
			// and an empty stored title falls back to the default.
			if (i == 2) {
				String cardWebTitle = PreferenceUtil.getString(this,
						"cardwebtitle");

				Log.e("title", cardWebTitle);

				if (!StringUtils.isEmpty(cardWebTitle))
					tabList.add(cardWebTitle);
				else
					tabList.add(tabTitles[i]);
			} else {
				tabList.add(tabTitles[i]);
			}
		}
	}

	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.pager);

		// Keeping 3 offscreen pages keeps all tabs alive, so switching tabs does not rebuild the
		// fragments.
		viewPager.setOffscreenPageLimit(3);

		initTabTitles();
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), tabList);

		viewPager.setAdapter(pagerAdapter);

		tabStrip.setBackgroundColor(getResources().getColor(R.color.white));
		tabStrip.setTextSize(17);
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);

		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		barIcon = (ImageView) findViewById(R.id.bar_icon);
		titleLayout = (LinearLayout) findViewById(R.id.layout_title);
		menuButton = (ImageView) findViewById(R.id.iv_menu);
		searchLayout = (LinearLayout) findViewById(R.id.layout_search);
		readingLayout = (LinearLayout) findViewById(R.id.layout_reading);
		writeLayout = (LinearLayout) findViewById(R.id.layout_write);
		mainGameRedBg = (LinearLayout) findViewById(R.id.main_gameredbg);
		gameRedBg = (LinearLayout) findViewById(R.id.game_red_bg);
		noAdRedBg = (LinearLayout) findViewById(R.id.noad_red_bg);
		messageBg = (LinearLayout) findViewById(R.id.main_message_bg);
		messageText = (TextView) findViewById(R.id.main_message_txt);
		menuMessageBg = (LinearLayout) findViewById(R.id.menu_message_bg);
		menuMessageText = (TextView) findViewById(R.id.menu_message_txt);
		menuReplyBg = (LinearLayout) findViewById(R.id.menu_reply_bg);
		menuReplyText = (TextView) findViewById(R.id.menu_reply_txt);
		menuRedDot = (ImageView) findViewById(R.id.iv_menu_red);
		if (PreferenceUtil.isWebTabNew(this)) {
			menuRedDot.setVisibility(View.VISIBLE);
		}

		messageBg.setVisibility(View.GONE);
		menuMessageBg.setVisibility(View.GONE);
		menuReplyBg.setVisibility(View.GONE);
		mainGameRedBg.setVisibility(View.GONE);

		bannerImage = (ImageView) findViewById(R.id.iv_banner);
		bannerClose = (ImageView) findViewById(R.id.img_dailyRec_close);
		bannerClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBanner();
			}
		});
	}

	private void hideBanner() {
		if (bannerImage != null && bannerClose != null) {
			bannerClose.setVisibility(View.GONE);
			bannerImage.setVisibility(View.GONE);
		}
	}

	private void setupListeners() {
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {

			}
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
			public void onPageSelected(int position) {
				if (position == 0) {
					PreferenceUtil.setFunwordTabSelected(
							MainActivity.this, false);
					PreferenceUtil.setCurrentTab(
							MainActivity.this, 0);
					currentTab = 0;
					MobclickAgent.onEvent(MainActivity.this, "sys_expression");
					// Returning to the first tab re-checks the interstitial after 500 ms. Message
					// 1994 skips the check while an ad is already showing.
					handler.sendEmptyMessageDelayed(1994, 500L);
				} else if (position == 1) {

					// Only this tab sets the "entered" flag. onStop clears it again, so the flag
					// means the fun-word tab was visited while the activity is in the foreground.
					PreferenceUtil.setFunwordEntered(MainActivity.this, true);
					PreferenceUtil.setFunwordTabSelected(
							MainActivity.this, true);
					PreferenceUtil.setCurrentTab(
							MainActivity.this, 1);
					currentTab = 1;
					Intent intent = new Intent();
					intent.setAction("funwordaction");
					sendBroadcast(intent);
					MobclickAgent.onEvent(MainActivity.this, "f_tabfun");
				} else {
					PreferenceUtil.setFunwordTabSelected(
							MainActivity.this, false);
					currentTab = 2;
					// Opening the web tab clears its "new" dot both on screen and in preferences,
					// so it does not return on the next launch.
					menuRedDot.setVisibility(View.GONE);
					PreferenceUtil.setCurrentTab(
							MainActivity.this, 2);
					PreferenceUtil.setWebTabNew(
							MainActivity.this, false);
					MobclickAgent.onEvent(MainActivity.this, "main_webAd_click");
				}
			}
		});

		titleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "f_menu");
				slidingMenu.toggle();
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "f_menu");
				slidingMenu.toggle();
			}
		});
		searchLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		readingLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "f_readmain");
				Intent intent = new Intent(MainActivity.this,
						ReadingmainActivity.class);
				startActivity(intent);
			}
		});
		writeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(MainActivity.this, "f_write");
				// Writing needs a login. Here checkLogin is called with false and the app's own
				// remind dialog is shown instead.
				if (LoginHelper
						.checkLogin(MainActivity.this, false)) {
					Intent intent = new Intent(MainActivity.this,
							WriteActivity.class);
					startActivity(intent);
				} else {
					MainActivity.this.showLoginRemindDialog();
				}
			}
		});
	}

	private void startServices() {

		startService(new Intent(this, CheckDateService.class));

		startService(new Intent(this, FloatWindowService.class));
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1996: {
					showInterstitialAd();
				}
					break;

				case 1994: {
					if (PreferenceUtil.isAdClosed(MainActivity.this)
							|| NoAdActivity.isNoAdSuccess(MainActivity.this)
							|| SignInManager.getInstance().adShowing) {
					} else {
						SignInManager.getInstance().refreshAdState(
								MainActivity.this, deviceModel);
					}
					break;
				}
				case 69892: {
					if (PreferenceUtil.isAdClosed(MainActivity.this)
							|| NoAdActivity.isNoAdSuccess(MainActivity.this)) {
					}

					break;
				}
				case 1: {
					switch (message.arg2) {
						case 0: {
							AdWallModel model = (AdWallModel) message.obj;
							adWallManager.showFestivalIfNew(model);

							// onoff == 1 turns the ad-related entries on. Any other value turns
							// them off, stores the switch as 0 and drops the third tab.
							if (model.getOnoff() == 1) {
								// "firstshowad" is reset to 0 in initData, so message 69892 is
								// scheduled at most once per launch. The delay comes from
								// "adcontroltime" and defaults to 5000 ms. onPause cancels it if
								// it is still pending.
								if (PreferenceUtil.getInt(
										getApplicationContext(),
										"firstshowad", 0) == 0) {

									handler.sendEmptyMessageDelayed(69892,
											PreferenceUtil.getInt(getApplicationContext(),
													"adcontroltime", 5000));
									PreferenceUtil.putInt(
											getApplicationContext(),
											"firstshowad", 1);
								}

								menuSkin.setVisibility(View.VISIBLE);
								PreferenceUtil.putInt(
										getApplicationContext(),
										AppConfig.adSwitchKey, 1);
							} else {
								menuSkin.setVisibility(View.GONE);
								PreferenceUtil.putInt(
										getApplicationContext(),
										AppConfig.adSwitchKey, 0);
								// The size check makes the removal of the third tab run once only.
								// Otherwise a second off-config would remove nothing at index 2
								// and throw. The adapter and tab strip are refreshed together so
								// the titles match the pages.
								if (tabList.size() == 3) {
									tabList.remove(2);
									pagerAdapter.notifyDataSetChanged();
									tabStrip.notifyDataSetChanged();
								}
							}
							break;
						}
						case 2: {
							// arg2 == 2 carries the newest version number as a boxed Integer in
							// obj.
							int version = (Integer) message.obj;
							PreferenceUtil.putInt(
									getApplicationContext(),
									"maxversion", version);
							break;
						}
					}
					break;
				}
				case 4113: {
					AdWallModel model = (AdWallModel) message.obj;
					// A negative onoff leaves the stored fun-word ad type unchanged and sends no
					// broadcast.
					if (model.onoff >= 0) {
						PreferenceUtil.putInt(
								getApplicationContext(),
								"funwordadtypeconfig", model.onoff);
						Intent intent = new Intent();
						intent.setAction("funapplistcloseaction");
						sendBroadcast(intent);
					}
					break;
				}
				case 69889: {
					int privateCount = messageCountModel.getPrivatemsgCount();
					messageCountModel = (MessagecountModel) message.obj;
					// Reply counts add up across messages. refreshUserInfo sets replyCount to 0
					// before it starts the async loads that post here and to 69893, so each login
					// refresh counts from scratch.
					replyCount += messageCountModel.getTotalCount();
					messageCountModel.setPrivatemsgCount(privateCount + messageCountModel.getPrivatemsgCount());
					// The header badge shows system plus reply counts, capped for display at 99.
					// For example, 30 messages plus 80 replies gives 110, which shows as 99.
					// replyCount is capped at 99 after it is added, so later additions start from
					// the capped value.
					totalUnreadCount = menuMessageCount + replyCount;
					if (replyCount > 0) {
						totalUnreadCount = totalUnreadCount >= 100 ? 99
								: totalUnreadCount;
						replyCount = replyCount < 100 ? replyCount : 99;
						menuReplyBg.setVisibility(View.VISIBLE);
						messageBg.setVisibility(View.VISIBLE);
						menuReplyText.setText("" + replyCount);
						messageText.setText("" + totalUnreadCount);
					} else {
						menuReplyBg.setVisibility(View.GONE);
						hideMessageBgIfEmpty();
					}
					break;
				}
				case 32: {
					// arg1 carries the system message count. It replaces the earlier value, while
					// replies in 69889 and 69893 accumulate.
					menuMessageCount = message.arg1;
					totalUnreadCount = menuMessageCount + replyCount;
					if (menuMessageCount > 0) {
						totalUnreadCount = totalUnreadCount >= 100 ? 99
								: totalUnreadCount;
						menuMessageCount = menuMessageCount < 100 ? menuMessageCount
								: 99;
						messageBg.setVisibility(View.VISIBLE);
						menuMessageBg.setVisibility(View.VISIBLE);
						messageText.setText("" + totalUnreadCount);
						menuMessageText.setText("" + menuMessageCount);
					} else {
						menuMessageBg.setVisibility(View.GONE);
						hideMessageBgIfEmpty();
					}
					break;
				}
				case 69893: {
					// A private message count adds to both the reply badge and the model passed to
					// MycommentActivity. That keeps the two totals in step.
					int count = (Integer) message.obj;
					replyCount += count;
					messageCountModel
							.setPrivatemsgCount(count + messageCountModel.getPrivatemsgCount());
					totalUnreadCount = menuMessageCount + replyCount;
					if (replyCount > 0) {
						totalUnreadCount = totalUnreadCount >= 100 ? 99
								: totalUnreadCount;
						replyCount = replyCount < 100 ? replyCount : 99;
						menuReplyBg.setVisibility(View.VISIBLE);
						messageBg.setVisibility(View.VISIBLE);
						menuReplyText.setText("" + replyCount);
						messageText.setText("" + totalUnreadCount);
					} else {
						menuReplyBg.setVisibility(View.GONE);
						hideMessageBgIfEmpty();
					}
					break;
				}
				}
			}
		};
	}

	private void refreshAdConfig() {
		String lastEventTime = PreferenceUtil.getString(getApplicationContext(),
				"adcachetime");
		if (StringUtils.isEmpty(lastEventTime)) {
			lastEventTime = "0";
		}
		// Remote ad and update config refreshes at most once every 4 hours (4 * 60 * 60 * 1000 =
		// 14,400,000 ms). initData stores "0" here on every create, so the first resume after
		// launch always refreshes. An empty stored value is treated as "0" so parseLong does not
		// throw.
		if (System.currentTimeMillis() - Long.parseLong(lastEventTime) > 4 * 60 * 60 * 1000) {
			SignInManager.getInstance().queryAdStatus(handler,
					"apporbanner0818");
			SignInManager.getInstance().postAdShow(this,
					"webUrlAndTitle");
			updateChecker.checkUpdate();

			MobclickAgent.updateOnlineConfig(this);
			PreferenceUtil.putString(
					getApplicationContext(),
					"shareurl",
					MobclickAgent.getConfigParams(this, "shareurl"));
			// The timestamp is written only after all requests have been issued, so the next
			// 4-hour window starts from this refresh.
			PreferenceUtil.putString(getApplicationContext(),
					"adcachetime",
					String.valueOf(System.currentTimeMillis()));
		}
	}

	private void refresh() {
		refreshUserInfo();
		applyTheme();
		loginChecker.uploadUserInfo();
	}

	private void loadBannerAd() {
		if (ApiConfig.featureEnabled) {
			String jsonStr = PrefsUtil.getString(MainActivity.this,
					"sp_key_banner_ad_str", "");
			try {
				// The stored string is a JSON array of banner items. One item is picked at random.
				// An empty or unparsable string, or an empty array, throws inside the try, and no
				// banner is shown.
				JSONArray array = JSON.parseArray(jsonStr);
				// 随机显示
				Random random = new Random();
				int index = random.nextInt(array.size());
				JSONObject obj = array.getJSONObject(index);
				final String id = obj.getString("id");
				final String type = obj.getString("type");
				String pic = obj.getString("pic");
				final String url = obj.getString("url");
				final JSONObject item = obj;

				// The close button and click handler are attached only once the picture has
				// loaded, so a failed load leaves no clickable banner. Returning false lets Glide
				// set the image on the view as usual.
				if (pic != null) {
					bannerImage.setVisibility(View.VISIBLE);

					Glide.with(this).load(pic).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model,
										 Target<GlideDrawable> target,
										 boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource,
										 String model,
										 Target<GlideDrawable> target,
										 boolean isFromMemoryCache, boolean isFirstResource) {
							bannerClose.setVisibility(View.VISIBLE);
							bannerImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The banner hides itself before acting, so it is used once
									// per launch.
									hideBanner();
									if (type != null) {
										if (type.equals("url")) {
											Intent intent = new Intent(MainActivity.this, WebActivity.class);
											if (id != null) {
												intent.putExtra("id", id);
											}
											intent.putExtra("web_loading_url", url);
											startActivity(intent);
											// Opening the web page clears all pending handler
											// messages, including any delayed ad checks.
											handler.removeCallbacksAndMessages(null);
										} else if (type.equals("apk")) {
											try {
												String icon = item.getString("icon");
												String name = item.getString("name");
												String pkgname = item.getString("pkgname");
												Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
												Intent intent = new Intent(MainActivity.this, DownloadApkService.class);
												intent.putExtra("PKG", pkgname);
												intent.putExtra("NAME", name);
												intent.putExtra("URL", url);
												intent.putExtra("ICON", icon);
												startService(intent);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
							});
							return false;
						}
					}).into(bannerImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The count load runs off the main thread and reports back through the handler.
	 */
	private void loadDataAsync(final Handler loadHandler) {

		new Thread() {
			public void run() {
				dataLoader.loadCount(loadHandler);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// the web tab may consume the back key for its own navigation
			if (viewPager.getCurrentItem() != 2
					|| pagerAdapter.getCount() <= 2
					|| !(pagerAdapter.getFragmentAt(2) instanceof CardWebFragment)
					|| !CardWebFragment.handleBackPressed()) {
				// Two presses of back within 2000 ms exit the app. A first press, or one more than
				// 2 s after the last, only shows the hint and restarts the window from that
				// moment.
				if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
					Toast.makeText(getApplicationContext(), R.string.exit_msg,
							Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					MyApplication.getInstance().exitApp();
				}
			}
		} else {
			// Keys other than a back press keep the default handling. A handled back press always
			// returns true, so the superclass never sees it.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private class ActionReceiver extends BroadcastReceiver {
		private Context context;

		public ActionReceiver(Context context) {
			this.context = context;
		}

		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(this, filter);
		}

		public void onReceive(Context context, Intent intent) {
			// The checks are independent ifs. Each action matches at most one branch because the
			// action strings differ.
			if (intent.getAction().equals("loginoutaction")) {
				refreshUserInfo();
			}
			if (intent.getAction().equals("movetobackaction")) {
				MainActivity.this.moveTaskToBack(true);
			}
			if (intent.getAction().equals("cardwebtitlechangeaction")) {
				if (tabStrip != null && tabList.size() == 3) {
					String cardWebTitle = PreferenceUtil.getString(
							MainActivity.this,
							"cardwebtitle");
					// The broadcast title is applied only while the web tab still exists (three
					// tabs) and the tab strip has been created.
					tabList.set(2, cardWebTitle);
					tabStrip.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The theme colour is applied to the bar and the tab strip for the current tab. The broadcast
	 * lets other screens and fragments recolour themselves. It runs in onCreate and again on every
	 * resume.
	 */
	private void applyTheme() {
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());
		tabStrip.applyThemeColor(ThemeHelper.getThemeColor(), currentTab);
		Intent intent = new Intent();
		intent.setAction("colorchangedaction");
		sendBroadcast(intent);
	}

	private void showLoginRemindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login_remind, null);
		builder.setView(dialogView);

		TextView titleText = (TextView) dialogView.findViewById(R.id.title);
		titleText.setTextColor(ThemeHelper.getThemeColor());
		LinearLayout lineLayout = (LinearLayout) dialogView.findViewById(R.id.line);
		lineLayout.setBackgroundColor(ThemeHelper.getThemeColor());
		TextView dialogText = (TextView) dialogView.findViewById(R.id.dialog_tv);
		dialogText.setTextColor(ThemeHelper.getThemeColor());
		dialogText.setText("为了榜上有大名，投稿请先登录( ..›ᴗ‹..)");

		LinearLayout btnScoreLayout = (LinearLayout) dialogView.findViewById(R.id.btn_usescore);
		TextView btnScoreText = (TextView) dialogView.findViewById(R.id.btn_usescore_text);
		btnScoreText.setText("注册");
		btnScoreLayout.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnScoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the next screen starts, so it is not left behind
				// on return.
				if (loginRemindDialog.isShowing()) {
					loginRemindDialog.dismiss();
				}
				Intent it = new Intent(MainActivity.this, RegisterActivity.class);
				startActivity(it);
			}
		});
		// Only the Login and Cancel buttons stay visible. The Register button is wired up but
		// hidden.
		btnScoreLayout.setVisibility(View.GONE);
		LinearLayout btnMoneyLayout = (LinearLayout) dialogView.findViewById(R.id.btn_usemoney);
		TextView btnMoneyText = (TextView) dialogView.findViewById(R.id.btn_usemoney_text);
		btnMoneyText.setText("登录");
		btnMoneyLayout.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnMoneyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginRemindDialog.isShowing()) {
					loginRemindDialog.dismiss();
				}
				Intent it = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(it);
			}
		});

		LinearLayout cancelLayout = (LinearLayout) dialogView.findViewById(R.id.btn_cancel);
		cancelLayout.setBackgroundResource(ThemeHelper.getButtonBackground());

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginRemindDialog.dismiss();
			}
		});

		loginRemindDialog = builder.create();
		// A new dialog is built on every call and replaces the old reference.
		if (!loginRemindDialog.isShowing()) {
			loginRemindDialog.show();
		}
	}

	private void refreshUserInfo() {
		if (LoginHelper
				.checkLogin(MainActivity.this, false)) {
			menuLogin.setVisibility(View.GONE);
			menuUserLayout.setVisibility(View.VISIBLE);
			UserModel user = UserStatsDao.getInstance().getUser();
			if (user != null) {
				menuUsername.setText(user.getNickname());

				int vipStatus = user.getVipStatus();
				user.getVipEndTime();

				if (vipStatus > 0) {
					menuVipLevel.setText("会员");
				} else {
					menuVipLevel.setText(""); // 未开通会员，不显示
				}

				userFaceLoader.displayImage(ApiUrls.primaryHost
						+ user.getUserface(), menuUserFace);
				barIconLoader.displayImage(
						ApiUrls.primaryHost + user.getUserface(),
						barIcon);
				if (StringUtils.isEmpty(user.getMyword())) {
					myWordText.setText(R.string.myword_default);
				} else {
					myWordText.setText(user.getMyword());
				}
				// replyCount is reset before the three async loads post their counts back to the
				// handler.
				replyCount = 0;
				messageCountModel = new MessagecountModel();
				ThreadedApiCalls.sendMessageAsync(handler, user.getId());
				ThreadedApiCalls.sendMessageReadAsync(handler,
						user.getId());
				ThreadedApiCalls.loadSystemMessageAsync(handler);

				// With ads closed or the no-ad flag set, the no-ad badge stays hidden while logged
				// in.
				if (PreferenceUtil.getInt(
						getApplicationContext(), "adclose", 0) == 1
						|| PreferenceUtil.getInt(
								getApplicationContext(),
								"newshowadflag", 0) == 1) {
					noAdRedBg.setVisibility(View.GONE);
				}
			}
		} else {
			// Logging out hides both message badges and then re-checks the header badge, so no
			// stale counts remain.
			menuLogin.setVisibility(View.VISIBLE);
			menuLogin.setBackgroundResource(ThemeHelper.getButtonBackground());
			menuUserLayout.setVisibility(View.GONE);
			menuUserFace.setImageResource(R.drawable.login_userface);
			barIcon.setImageResource(R.drawable.bar_icon);
			myWordText.setText(R.string.myword_default);
			menuMessageBg.setVisibility(View.GONE);
			menuReplyBg.setVisibility(View.GONE);
			hideMessageBgIfEmpty();
		}
	}

	private void updateAdVisibility() {
		if (PreferenceUtil.getInt(getApplicationContext(),
							"adclose", 0) == 1
					|| PreferenceUtil.getInt(getApplicationContext(),
							"newshowadflag", 0) == 1
					|| NoAdActivity
							.isNoAdSuccess(MainActivity.this)) {
				noAdRedBg.setVisibility(View.GONE);
				hideMessageBgIfEmpty();
			} else {
				if (StringUtils.isEmpty(PreferenceUtil
						.getString(MainActivity.this,
								"checktadservicetime"))) {
					if (PreferenceUtil.getLong(
							MainActivity.this,
							"firstusernoadflag", 0L) == 0) {
						hideMessageBgIfEmpty();
					} else {
						// The no-ad reminder becomes due 24 hours (86,400,000 ms) after the
						// first-use time. Inside that window, and when no first-use time is
						// recorded, the header badge is re-checked for hiding.
						if (System.currentTimeMillis()
								- PreferenceUtil
								.getLong(MainActivity.this,
										"firstusernoadflag",
										0L) > 24 * 60 * 60 * 1000) {
						} else {
							hideMessageBgIfEmpty();
						}
					}
				} else {
					mainGameRedBg.setVisibility(View.VISIBLE);
				}
				// The no-ad red dot shows until the user hides it or buys no-ad.
				if (PreferenceUtil
						.isNoAdRedDotHidden(MainActivity.this)
						|| NoAdActivity
								.isNoAdSuccess(MainActivity.this)) {
					noAdRedBg.setVisibility(View.GONE);
				} else {
					noAdRedBg.setVisibility(View.VISIBLE);
				}
			}
	}

	private void hideMessageBgIfEmpty() {
		// The header badge hides only when every menu badge behind it is hidden. Hiding any one
		// badge must be followed by this check, or the header dot stays visible.
		if (menuMessageBg.getVisibility() == View.GONE
				&& menuReplyBg.getVisibility() == View.GONE
				&& gameRedBg.getVisibility() == View.GONE
				&& noAdRedBg.getVisibility() == View.GONE) {
			messageBg.setVisibility(View.GONE);
		}
	}
}
