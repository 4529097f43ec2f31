/*
 * Runs the fast-mode screen. onCreate starts crash reporting and the ad and offer-wall SDKs,
 * builds a tabbed pager, and resets the stored ad-cache time and first-show flag. Each onResume
 * reapplies the themed background, broadcasts the colour change and refreshes the avatar; it
 * requests ad data on a background thread at most once every two hours. When two stored flags are
 * both 1, onResume also calls showAdIfDue, which throttles and counts the daily reminder dialogs
 * through preference keys. The score-ad and festival dialogs are built on demand, and showAdDialog
 * dismisses any open score-ad dialog before showing itself.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bx.pay.BXPay;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.remote.config.ServerConfig;
import com.belrerel.yanwenzi.business.adapter.AdPagerAdapter;
import com.belrerel.yanwenzi.business.service.UserManager;
import com.belrerel.yanwenzi.business.model.AdModel;
import com.belrerel.yanwenzi.business.model.UserInfo;
import com.belrerel.yanwenzi.business.view.FastPagerSlidingTabStrip;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.config.AppConstants;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.CircleImageLoader;
import com.belrerel.yanwenzi.common.util.NetworkHelper;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;
import com.belrerel.yanwenzi.common.util.ThemeHelper;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import i.u.x.AdManager;
import i.u.x.os.OffersManager;
import i.u.x.st.SpotManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 极速模式
 */
public class FastActivity extends BaseActivity {

	// 快速模式布局，内容
	private LinearLayout fastLayout;
	// 返回主界面按钮
	private LinearLayout backToMainLayout;

	// 消息气泡框
	LinearLayout messageBgLayout;
	// 气泡弹出框中内容
	TextView messageText;

	// 广告
	Handler adHandler;
	// 广告展示时弹出框
	Dialog adDialog;
	// 赚积分广告展示时弹出框
	Dialog scoreAdDialog;
	// 节日展示时弹出框
	Dialog festivalDialog;

	// 用户头像
	private ImageView userFaceView;
	// 图像加载器
	private CircleImageLoader imageLoader;

	// 主题颜色
	private int themeColor;
	private final int fastId = 1052721;

	// 支付模块接口
	BXPay payApi;

	private FastPagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private AdPagerAdapter pagerAdapter;

	List<AdModel> adModels = new ArrayList<AdModel>();

	private Drawable background = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast);

		// Crash reporting and the ad SDKs are initialised on every creation of this activity,
		// before onResume first requests ads.
		TestinAgent.init(this, AppConfig.testinAppKey);

		// 广告接口初始化
		AdManager.getInstance(this).init(AppConfig.adAppId, AppConfig.adAppSecret, false);
		// 积分墙广告初始化
		OffersManager.getInstance(this).onAppLaunch();
		SpotManager.getInstance(this).loadSpotAds();
		SpotManager.getInstance(this).setSpotOrientation(0);

		initViews();
		// initHandler must run before onResume, which passes adHandler to the ad request. The
		// preference writes that follow reset the ad state on every creation; storing "0" as the
		// cache time makes the first onResume request ads.
		initHandler();

		// 初始化广告缓存时间
		PrefHelper.putString(getApplicationContext(), "adcachetime", "0");
		// 初始化广告展示标记
		PrefHelper.putInt(getApplicationContext(), "firstshowad", 0);
		// The loader is created last but still before onResume, which is the first caller of
		// refreshUserFace and needs it.
		imageLoader = new CircleImageLoader(this, R.drawable.login_userface, true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 应用主题
		applyThemeBackground();

		// 刷新头像
		refreshUserFace();

		MobclickAgent.onEvent(this, "fast_click");

		// Either branch requests ads on the first resume after onCreate. An empty value takes this
		// branch, and the stored "0" makes the difference equal the whole current time, far beyond
		// the limit.
		if (StringHelper.isEmpty(PrefHelper.getString(getApplicationContext(), "adcachetime"))) {
			sendAdRequest(adHandler, AppConfig.adRequestUrl);
			PrefHelper.putString(getApplicationContext(), "adcachetime", String.valueOf(System.currentTimeMillis()));
		} else {
			// The limit is 1000*60*60*2 = 7,200,000 ms. For example, a resume 7,000,000 ms after
			// the last request sends nothing and keeps the old timestamp, so the window is
			// measured from the last actual request.
			if ((System.currentTimeMillis() - Long.parseLong(PrefHelper.getString(getApplicationContext(), "adcachetime"))) > 1000 * 60 * 60 * 2) {
				// 超过2小时后，重新请求广告
				sendAdRequest(adHandler, AppConfig.adRequestUrl);
				PrefHelper.putString(getApplicationContext(), "adcachetime", String.valueOf(System.currentTimeMillis()));
			}
		}

		// Both the global show-ad flag and firstshowad must equal 1. onCreate resets firstshowad
		// to 0, so this check fails until that key is stored as 1 again.
		if (PrefHelper.getInt(getApplicationContext(), AppConstants.showAdFlagKey, 0) == 1 && (PrefHelper.getInt(getApplicationContext(), "firstshowad", 0) == 1)) {
			showAdIfDue();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with onAppLaunch in onCreate and ends the offer-wall session when the activity is
		// destroyed.
		OffersManager.getInstance(this).onAppExit();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		tabStrip = (FastPagerSlidingTabStrip) this.findViewById(R.id.fast_tabs);
		viewPager = (ViewPager) this.findViewById(R.id.fast_pager);

		tabStrip.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		tabStrip.setTextColor(this.getResources().getColor(R.color.white));
		tabStrip.setIndicatorColor(this.getResources().getColor(R.color.white));

		pagerAdapter = new AdPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// The tab strip is bound only after the pager has its adapter, and the page listener is
		// set on the strip rather than on the pager.
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new PageChangeListener(this));

		// 快速模式界面布局
		this.fastLayout = (LinearLayout) this.findViewById(R.id.fast_layout);

		// 返回主界面按钮
		backToMainLayout = (LinearLayout) this.findViewById(R.id.layout_backtomain);
		backToMainLayout.setOnClickListener(new BackToMainListener(this));

		userFaceView = (ImageView) this.findViewById(R.id.fast_userface);

		// 消息气泡框
		this.messageBgLayout = (LinearLayout) this.findViewById(R.id.fast_message_bg);
		this.messageText = (TextView) this.findViewById(R.id.fast_message_txt);
		// Both the message bubble and its text start hidden.
		this.messageBgLayout.setVisibility(View.GONE);
		this.messageText.setVisibility(View.GONE);
	}

	/**
	 * 初始化一些句柄
	 */
	private void initHandler() {

		// 广告初始化
		adHandler = new AdHandler(this);
	}

	/**
	 * 监听按键返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the whole task to the background instead of finishing, so this activity
			// and its state survive; the event is still passed to super afterwards.
			moveTaskToBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 应用主题背景
	 */
	private void applyThemeBackground() {
		themeColor = PrefHelper.getInt(getApplicationContext(), "themecolor", -12274792);
		// Only these six stored colours have a matching background; any other value leaves the
		// current background untouched.
		switch (themeColor) {
		case -12274792:
			fastLayout.setBackgroundResource(R.drawable.fast_layout_bg4);
			break;
		case -12144668:
			fastLayout.setBackgroundResource(R.drawable.fast_layout_bg5);
			break;
		case -7682684:
			fastLayout.setBackgroundResource(R.drawable.fast_layout_bg);
			break;
		case -2246699:
			fastLayout.setBackgroundResource(R.drawable.fast_layout_bg3);
			break;
		case -1455238:
			fastLayout.setBackgroundResource(R.drawable.fast_layout_bg2);
			break;
		case -887959:
			fastLayout.setBackgroundResource(R.drawable.fast_layout_bg6);
			break;
		}

		// 发广播，更改主题颜色
		Intent intentColor = new Intent();
		// Sent on every resume, whether or not the colour actually changed.
		intentColor.setAction("colorchangedaction");
		this.sendBroadcast(intentColor);

		// 收藏界面需要刷新时发广播，之后复位标记
		if (PrefHelper.getInt(getApplicationContext(), "changefavoriteshow", 0) == 1) {
			Intent intentFirst = new Intent();
			intentFirst.setAction("changefavoriteshowaction");
			this.sendBroadcast(intentFirst);
			// The flag is cleared right after the broadcast, so each time it is set, receivers are
			// notified once.
			PrefHelper.putInt(getApplicationContext(), "changefavoriteshow", 0);
		}
	}

	/**
	 * 展示广告
	 * 
	 * @param adType
	 *            广告类型
	 * @param showAdTimes
	 *            当前可展示的广告次数
	 */
	private void showAdDialog(int adType, int showAdTimes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(FastActivity.this);
		View view = LayoutInflater.from(FastActivity.this).inflate(R.layout.dialogview, null);
		LinearLayout layout_one = (LinearLayout) view.findViewById(R.id.layout_one);
		LinearLayout layout_two = (LinearLayout) view.findViewById(R.id.layout_two);
		// showAdTimes is the number of reminders still left today. At 3, which is the first
		// reminder of the day, the second layout is shown; otherwise the first is shown.
		if (showAdTimes == 3) {
			layout_one.setVisibility(View.GONE);
			layout_two.setVisibility(View.VISIBLE);
		} else {
			layout_one.setVisibility(View.VISIBLE);
			layout_two.setVisibility(View.GONE);
		}
		TextView dialog_tv = (TextView) view.findViewById(R.id.dialog_tv);

		switch (adType) {
		case 0:
			// 展示广告提醒
			dialog_tv.setText("\u4eca\u5929\u4f1a\u5f39\u51fa3\u6b21\u5e7f\u544a\n\u73b0\u5728\u662f\u7b2c" + (4 - showAdTimes) + "\u6b21\u5594\n~\u0e05( \u0333\u2022 \u25e1 \u2022 \u0333)\u0e05~");
			break;
		case 1:
			// 广告展示已结束
			dialog_tv.setText("\u4eca\u5929\u7684\u5e7f\u544a\u5f39\u5b8c\u5566\n\u611f\u89c9\u81ea\u5df1\u840c\u840c\u54d2~\n(*\u00b4\ufe36`*)");
			break;
		}
		LinearLayout dialog_btn = (LinearLayout) view.findViewById(R.id.dialog_btn);
		// The button listeners receive the type and the remaining count, so any change to the
		// count after a click is decided there, not in this method.
		dialog_btn.setOnClickListener(new AdDialogButtonListener(this, adType, showAdTimes));
		LinearLayout gotoclosead = (LinearLayout) view.findViewById(R.id.gotoclosead);
		// 去除广告按钮
		gotoclosead.setOnClickListener(new GoToCloseAdListener(this));
		// 广告提醒界面中的ok按钮
		LinearLayout dialog_ok = (LinearLayout) view.findViewById(R.id.dialog_ok);
		dialog_ok.setOnClickListener(new AdOkListener(this, adType, showAdTimes));
		builder.setView(view);
		adDialog = builder.create();
		// 只有广告展示结束时，弹框才可取消
		adDialog.setCancelable(adType == 1);
		if (!adDialog.isShowing()) {
			// 只要系统广告展示弹框弹出，都将赚积分广告弹框取消
			if (scoreAdDialog != null) {
				scoreAdDialog.dismiss();
			}
			adDialog.show();
		}
	}

	/**
	 * 向服务器请求广告信息
	 */
	private void sendAdRequest(Handler handler, String url) {

		new AdRequestThread(this, handler, url).start();
	}

	/**
	 * 展示广告（网络可用，且距上次检查超过2分30秒时，展示相应次数的广告提示框）
	 */
	public void showAdIfDue() {
		if (NetworkHelper.isNetworkAvailable(MyApplication.getInstance())) {
			// 获取本次展示窗口的时间
			long nowTime = System.currentTimeMillis();
			// 获取上次展示窗口的时间
			String lastTime = PrefHelper.getString(getApplicationContext(), "checktadservicetime");
			// A missing timestamp becomes "0", so the first check always clears the 150,000 ms gap
			// (1000*60*2 + 30*1000). Math.abs also counts a clock moved backwards by more than
			// that as elapsed.
			if (StringHelper.isEmpty(lastTime)) {
				lastTime = "0";
			}
			// 将它们做差

			long sub = Math.abs(nowTime - Long.parseLong(lastTime));
			// 距上次检查至少过了2分30秒，才会再次展示广告
			if (sub > (1000 * 60 * 2 + 30 * 1000)) {

				// 获取当前的日期
				int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				// Only the day of the month is compared. A change of day resets the remaining
				// count to 3 and records the new day; on the first run the stored 0 never matches
				// a real day (1 to 31), so the count is initialised.
				if (date != PrefHelper.getInt(getApplicationContext(), "currentdate", 0)) {
					// 日期不一样，初始化数据
					// 每天最多展示3个弹窗
					PrefHelper.putInt(getApplicationContext(), "currentadshowtimes", 3);
					PrefHelper.putInt(getApplicationContext(), "currentdate", date);
				}

				// newshowadflag must be 0 for a reminder to appear. This method only reads the
				// remaining count and never decrements it.
				if (PrefHelper.getInt(getApplicationContext(), "newshowadflag", 0) == 0) {
					// 判断广告展示的总次数还有几次
					int showAdTimes = PrefHelper.getInt(getApplicationContext(), "currentadshowtimes", 3);

					// With 0 left no dialog appears, yet the check time below is still updated,
					// which restarts the 150,000 ms gap.
					if (showAdTimes > 0) {
						// 展示提示框
						showAdDialog(0, showAdTimes);
					}
				}
				// 更新本次展示的时间
				PrefHelper.putString(getApplicationContext(), "checktadservicetime", String.valueOf(System.currentTimeMillis()));
			}
		}

	}

	/**
	 * 赚积分广告弹框
	 * 
	 * @param activity
	 *            当前activity（页）
	 */
	public void showScoreAdDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.addialog, null);

		TextView dialog_tv = (TextView) view.findViewById(R.id.dialog_tv);
		Random r = new Random();
		// nextInt(5) returns 0 to 4, so exactly one of the five messages is always set.
		int i = r.nextInt(5);
		switch (i) {
		case 0:
			dialog_tv.setText("\u6d88\u8017500\u79ef\u5206\u6216\u652f\u4ed810\u5757\u5c0f\u8d39\uff0c\u5c3d\u4eab\u571f\u8c6a\u65e0\u5e7f\u544a\u7248\u55b5\u545c\u989c\u6587\u5b57\uff0c\u8981\u4e0d\u60a8\u8bd5\u8bd5\uff1f");
			break;
		case 1:
			dialog_tv.setText("\u8981\u4e0d\u8981\u82b1500\u79ef\u5206\u621610\u5757\u5927\u6d0b\u628a\u6211\u4ece\u5e7f\u544a\u541b\u90a3\u8d4e\u8eab\u554a\uff0c\u8981\u4e0d\u8981\u554a( \uff61\u2299\u256f \u2083\u2299\u256f\u1edd)\u06be");
			break;
		case 2:
			dialog_tv.setText("\u5ba2\u5b98\uff0c\u5feb\u628a\u4eba\u5bb6\u4ece\u5e7f\u544a\u541b\u90a3\u89e3\u6551\u51fa\u6765\u5427\u5624\u5624\u5624\uff0c\u53ea\u8981500\u79ef\u5206\u621610\u5757\u5927\u6d0b~");
			break;
		case 3:
			dialog_tv.setText("500\u79ef\u5206\u621610\u5757\u5927\u6d0b\uff0c\u5c0f\u6e05\u65b0\u65e0\u5e7f\u544a\u7248\u55b5\u545c\u94db\u94db\u94db~\u767b\u573a~");
			break;
		case 4:
			dialog_tv.setText("\u53bb\u9664\u5e7f\u544a\uff0c\u82b1500\u79ef\u5206\u6216\u652f\u4ed810\u5143\u5373\u53ef\uff0c\u8d27\u771f\u4ef7\u5b9e\uff0c\u7ae5\u53df\u65e0\u6b3a~");
			break;
		}

		// 积分消除广告
		LinearLayout btn_usescore = (LinearLayout) view.findViewById(R.id.btn_usescore);
		// Both purchase listeners receive this activity as well as the caller's activity, which
		// may be a different page.
		btn_usescore.setOnClickListener(new UseScoreListener(this, activity));

		// 现金消除广告
		LinearLayout btn_usemoney = (LinearLayout) view.findViewById(R.id.btn_usemoney);
		btn_usemoney.setOnClickListener(new UseMoneyListener(this, activity));

		// 取消（关闭）
		LinearLayout btn_cancel = (LinearLayout) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new CancelListener(this));

		builder.setView(view);
		// Kept in a field so that showAdDialog can dismiss it when a reminder appears.
		scoreAdDialog = builder.create();

		if (!scoreAdDialog.isShowing()) {
			scoreAdDialog.show();
		}
	}

	/**
	 * 展示节日的提示框
	 * 
	 * @param activity
	 *            当前的activity
	 * @param content
	 *            提示框的内容
	 * @param btnTxt
	 *            提示框按钮中的内容
	 */
	public void showFestivalDialog(Activity activity, String content, String btnTxt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.festivaldialog, null);

		TextView content_txt = (TextView) view.findViewById(R.id.common_content_txt);
		TextView btn_txt = (TextView) view.findViewById(R.id.common_btn_txt);

		// Uses the colour last read in applyThemeBackground; before the first onResume the field
		// is still 0.
		content_txt.setTextColor(themeColor);
		btn_txt.setBackgroundResource(ThemeHelper.getBackgroundRes());

		content_txt.setText(content);
		btn_txt.setText(btnTxt);
		btn_txt.setOnClickListener(new FestivalButtonListener(this));

		builder.setView(view);
		festivalDialog = builder.create();

		if (!festivalDialog.isShowing()) {
			festivalDialog.show();
		}
	}

	/**
	 * 刷新头像
	 */
	private void refreshUserFace() {
		// 检测是否登录
		if (PrefHelper.getInt(getApplicationContext(), "loginflag", 0) == 1) {
			// A null user info leaves the current image unchanged, while a user with an empty id
			// gets the default avatar.
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			if (userInfo != null) {
				if (!StringHelper.isEmpty(userInfo.getId())) {
					// The image URL is the server base followed by the stored face path. Each
					// resume while logged in also starts a new report thread.
					imageLoader.display(ServerConfig.imageBaseUrl + userInfo.getFaceUrl(), userFaceView);
					reportLogin(userInfo.getId());
				} else {
					userFaceView.setImageResource(R.drawable.login_userface);
				}
			}
		} else {
			userFaceView.setImageResource(R.drawable.login_userface);
		}
	}

	/**
	 * 以用户id启动后台线程
	 */
	private void reportLogin(String userId) {

		new UserFaceThread(this, userId).start();
	}
}
