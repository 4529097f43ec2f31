/*
 * Runs the settings screen: it reads stored flags into checkboxes and indicators, writes each flag
 * back when its control changes, and shows a dialog that sends the user to the system
 * overlay-permission page. onCreate must open prefs before initViews, call initData before
 * bindListeners, and call initHandler before applyThemeColor, because each later step reads state
 * the earlier one sets. applyThemeColor cross-fades the top bar to a new color through
 * currentBackground. onRestart re-checks the overlay permission when the user comes back from
 * system settings.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.DeviceInfo;
import com.belrerel.yanwenzi.business.helper.FloatWindowHelper;
import com.belrerel.yanwenzi.business.helper.NotificationHelper;
import com.belrerel.yanwenzi.business.helper.ShareHelper;
import com.belrerel.yanwenzi.business.helper.SignInManager;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.update.UpdateManager;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity2 {

	private LinearLayout backLayout;
	private LinearLayout shareLayout;
	private LinearLayout aboutLayout;
	private LinearLayout guideLayout;
	private LinearLayout updateVersionLayout;
	private LinearLayout closeAdLayout;
	private LinearLayout closeAdLine;
	private ImageView expressionUpdateIcon;
	private ImageView versionUpdateIcon;
	private CheckBox hideCheckBox;
	private CheckBox notifyCheckBox;
	private CheckBox autostartCheckBox;
	private CheckBox floatWindowCheckBox;
	private Dialog floatDialog;
	private NotificationHelper notifyManager;
	private TextView expressionUpdateText;
	private LinearLayout colorLayout;
	private LinearLayout blackLayout;
	private RelativeLayout topBar;
	private final String appName = "喵呜颜文字分享";
	private final String shareText = "哈哈，喵呜颜文字，发现这字符表情应用超萌超有趣啊喂~";
	/**
	 * Default share link; initData replaces it with the "shareurl" preference when that value is
	 * not empty.
	 */
	private String shareUrl = "http://zhushou.360.cn/detail/index/soft_id/853892?recrefer=SE_D_喵呜颜文字";
	private int themeColor;
	private Handler handler;
	/**
	 * Separate preferences file opened in multi-process mode; it holds only "floatwindowflag",
	 * where 1 means on, and every write uses commit so the value is stored before the next read.
	 */
	SharedPreferences prefs;
	/**
	 * Manufacturer string used to pick the overlay-settings page; it comes from
	 * DeviceInfo.manufacturer when that is set, otherwise from Build.MANUFACTURER.
	 */
	private String manufacturer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(      R.layout.setting);
		// Must come before initViews, which reads "floatwindowflag" from prefs to set the overlay
		// checkbox.
		prefs = getSharedPreferences("sp_flowwindow", Context.MODE_MULTI_PROCESS);
		// 初始化控件和数据
		initViews();
		// Creates notifyManager and loads pendingThemeColor; the notification listener and the
		// applyThemeColor call below both need these values.
		initData();
		// 绑定事件
		bindListeners();
		// 初始化消息队列
		initHandler();
		// Runs after initHandler because, below API 17, the drawable callback schedules its frames
		// on handler.
		applyThemeColor(pendingThemeColor);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("ppp",""+prefs.getInt("floatwindowflag", 0));
		// The flag is still 1 but the permission is missing, so the user came back from settings
		// without granting it. A missing key counts as 0 here, while initViews counts it as 1.
		if (prefs.getInt("floatwindowflag", 0) == 1 && !FloatWindowHelper.hasFloatWindowPermission(SettingActivity.this)) {
			// 尚未在本页面取得厂商时先取得
			if (manufacturer == null) {
				if (DeviceInfo.manufacturer != null) {
					manufacturer = DeviceInfo.manufacturer;
				} else {
					manufacturer = Build.MANUFACTURER;
				}
			}
			// Only these two manufacturer strings reopen the dialog here; the checkbox listener
			// also accepts a third.
			if (manufacturer.equals("HUAWEI") || manufacturer.equals("Xiaomi")) {
				if (DeviceInfo.manufacturer != null) {
					manufacturer = DeviceInfo.manufacturer;
				} else {
					manufacturer = Build.MANUFACTURER;
				}
				showFloatWindowDialog();
			}
		}
		}

	@Override
	protected void onResume() {
		super.onResume(); 
		
		refreshThemeColor();
	}

	@Override
	protected void onDestroy() {
		if (floatDialog != null && floatDialog.isShowing()) {
			floatDialog.dismiss();
		}
		super.onDestroy();
		}

	/**
	 * 初始化 布局文件的 控件
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		expressionUpdateIcon = (ImageView) findViewById(R.id.expression_update);
		versionUpdateIcon = (ImageView) findViewById(R.id.version_update);
		topBar= (RelativeLayout) findViewById(R.id.setting_top_bar);

		aboutLayout = (LinearLayout) findViewById(R.id.setting_about);
		shareLayout = (LinearLayout) findViewById(R.id.setting_share);
		hideCheckBox = (CheckBox) findViewById(R.id.cb_hide);

		// These flags store 0 for on and 1 for off, so a key that was never written shows as
		// checked.
		if (PreferenceUtil.getPreference(getApplicationContext(),
				"hideflag", 0) == 0) {
			hideCheckBox.setChecked(true);
		} else {
			hideCheckBox.setChecked(false);
		}
		notifyCheckBox = (CheckBox) findViewById(R.id.cb_notify);
		if (PreferenceUtil.getPreference(getApplicationContext(),
				"notifyflag", 0) == 0) {
			notifyCheckBox.setChecked(true);
		} else {
			notifyCheckBox.setChecked(false);
		}
		autostartCheckBox = (CheckBox) findViewById(R.id.cb_autostart);
		if (PreferenceUtil.getPreference(getApplicationContext(),
				"autostartflag", 0) == 0) {
			autostartCheckBox.setChecked(true);
		} else {
			autostartCheckBox.setChecked(false);
		}
		floatWindowCheckBox = (CheckBox) findViewById(R.id.cb_floatwindow);
		// Uses the opposite encoding, 1 for on, with a default of 1, so the overlay option starts
		// checked before anything is stored.
		if (prefs.getInt("floatwindowflag", 1)==0) {
			floatWindowCheckBox.setChecked(false);
		} else {
			floatWindowCheckBox.setChecked(true);
		}

		guideLayout = (LinearLayout) findViewById(R.id.setting_guide);
		expressionUpdateText = (TextView) findViewById(R.id.expression_update_text);
		updateVersionLayout = (LinearLayout) findViewById(R.id.setting_update_version);
		colorLayout=(LinearLayout) findViewById(R.id.li_color);
		colorLayout.setBackgroundColor(0xFF44B398);
		blackLayout=(LinearLayout) findViewById(R.id.li_black);
		blackLayout.setBackgroundColor(0xFFE9CB7A);
		closeAdLayout=(LinearLayout) findViewById(R.id.setting_closead);
		closeAdLine=(LinearLayout) findViewById(R.id.setting_closead_line);
		if (PreferenceUtil.getPreference(getApplicationContext(),
				AppConfig.adwallSwitchKey, 0) == 0) {
			// 该开关目前不影响界面
		}
			// The expression-update badge shows only when the stored flag is exactly 1.
			if(PreferenceUtil.getPreference(getApplicationContext(), "expressionupdateflag", 0)==1){
		    expressionUpdateIcon.setVisibility(View.VISIBLE);}
		else{
			expressionUpdateIcon.setVisibility(View.GONE);}
		// Shows the update badge when the stored "maxversion" is greater than appMode; for
		// example, maxversion 5 with appMode 4 shows it, and the default of 1 shows it only when
		// appMode is 0 or less.
		if (PreferenceUtil.getPreference(getApplicationContext(),
				"maxversion", 1) > appMode) {
			versionUpdateIcon.setVisibility(View.VISIBLE);
		} else {
			versionUpdateIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定view监听器
	 */
	private void bindListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SettingActivity.this, "about_click");
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SettingActivity.this, "share_click");
				ShareHelper.shareUrl(SettingActivity.this, shareText,shareUrl);
			}
		});
		// Writes the inverse encoding back: checked stores 0 and unchecked stores 1, which matches
		// how initViews reads the value.
		hideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					PreferenceUtil.putPreference(getApplicationContext(),
							"hideflag", 0);
				} else {
					PreferenceUtil.putPreference(getApplicationContext(),
							"hideflag", 1);
				}

			}
		});
		autostartCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					PreferenceUtil.putPreference(getApplicationContext(),
							"autostartflag", 0);
				} else {
					PreferenceUtil.putPreference(getApplicationContext(),
							"autostartflag", 1);
				}

			}
		});
		notifyCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							PreferenceUtil.putPreference(
									getApplicationContext(),
									"notifyflag", 0);
							// Besides storing the flag, this shows or cancels the notification at
							// once, so the change takes effect without a restart.
							notifyManager.showNotification();
						} else {
							PreferenceUtil.putPreference(
									getApplicationContext(),
									"notifyflag", 1);
							notifyManager.cancelNotification();
						}
					}
				});
		
		floatWindowCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The flag is committed before the permission check, so it stays on even if
					// the dialog is cancelled later; the cancel button is what clears it.
					prefs.edit().putInt("floatwindowflag", 1).commit();
					MobclickAgent.onEvent(SettingActivity.this, "c_floatwindow_open");
					if (DeviceInfo.manufacturer != null) {
						manufacturer = DeviceInfo.manufacturer;
					} else {
						manufacturer = Build.MANUFACTURER;
					}
					
					// The dialog opens only when the overlay permission is missing and the
					// manufacturer is one of the three listed strings; otherwise only the flag and
					// the analytics event are recorded.
					if (!FloatWindowHelper.hasFloatWindowPermission(SettingActivity.this)&&(manufacturer.equals("HUAWEI") || manufacturer.equals("Xiaomi") ||manufacturer.equals("OPPO"))) {
						showFloatWindowDialog();
					}
				} else {
					MobclickAgent.onEvent(SettingActivity.this, "c_floatwindow_close");
					prefs.edit().putInt("floatwindowflag",0).commit();
				}
			}
		});
		guideLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SettingActivity.this, "guide_click");
				Intent intent = new Intent(SettingActivity.this,
						GuideActivity.class);
				startActivity(intent);
			}
		});

		updateVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SettingActivity.this, "versionupdate_click");
				adController.checkUpdate();
			}
		});
		closeAdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SettingActivity.this, "setting_adclose");
				// If either ad flag equals 1, the user only sees a toast; otherwise SignInManager
				// starts a sign-in query from this activity.
				if(1==PreferenceUtil.getPreference(getApplicationContext(),"newshowadflag", 0)||1==PreferenceUtil.getPreference(getApplicationContext(), "adclose", 0)){
					Toast.makeText(getApplicationContext(), "您已去掉所有广告~", Toast.LENGTH_SHORT).show();
				}else{
					SignInManager.getInstance().querySignInInfo(SettingActivity.this);
				}
			}
		});
	}
	/**
	 * 初始化消息队列
	 */
	private void initHandler() {

		// 初始化消息队列
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				}

			}
		};
	}

	private void initData() {
		
		notifyManager=new NotificationHelper(this);
		if(!StringUtils.isEmpty(PreferenceUtil.getPreference(getApplicationContext(), "shareurl"))){
			shareUrl=PreferenceUtil.getPreference(getApplicationContext(), "shareurl");
		}
		
		// Update checker that the version-update click calls checkUpdate on.
		adController=new UpdateManager(this, ApiUrls.checkUpdateUrl,true);
		// Loads the saved theme color, defaulting to 0xFF9BD795; onCreate applies it after
		// initHandler.
		pendingThemeColor=PreferenceUtil.getPreference(MyApplication.getInstance(), "themecolor",0xFF9BD795);
		
	}
	
	/**
	 * Top-bar background last built by applyThemeColor; the next call fades from it to the new
	 * one.
	 */
	private Drawable currentBackground = null;
	public void applyThemeColor(int theme_color) {
		// Below API 11 the top bar keeps its background and only the preference is saved.
		if (Build.VERSION.SDK_INT >= 11) {
			ColorDrawable colorDrawable = new ColorDrawable(theme_color);
			Drawable topbar_bottom = getResources().getDrawable(R.drawable.actionbar_bottom);
			Drawable[] drawables = new Drawable[]{colorDrawable, topbar_bottom};
			LayerDrawable  layerDrawable= new LayerDrawable (drawables);
			if (currentBackground == null) {
				// Below API 17 the background is not set directly; the callback's
				// invalidateDrawable sets it when the drawable invalidates itself.
				if (Build.VERSION.SDK_INT < 17) {
					layerDrawable.setCallback(drawableCallback);
				} else {
					topBar.setBackgroundDrawable(layerDrawable);
				}
			} else {
				// Cross-fades from the previous layered background to the new one over 200 ms.
				TransitionDrawable td = new TransitionDrawable(new Drawable[]{currentBackground, layerDrawable});
				if (Build.VERSION.SDK_INT < 17) {
					td.setCallback(drawableCallback);
				} else {
					topBar.setBackgroundDrawable(td);
				}
				td.startTransition(200);
			}
			currentBackground = layerDrawable;
		}
		// The color is saved on every API level, so refreshThemeColor and later screens read the
		// new value.
		PreferenceUtil.putPreference(getApplicationContext(), "themecolor", theme_color);
	}
	/**
	 * This initializer value is replaced in initData before applyThemeColor reads it.
	 */
	private int pendingThemeColor=0xFF44B398;
	/**
	 * Callback that routes the drawable's redraws to the top bar and its timed frames to handler.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			topBar.setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// The "when" value is uptime-based, which is the clock Handler.postAtTime expects.
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * Click handler for a color swatch; the view's tag is a single color string that is sent to
	 * analytics and applied.
	 */
	public void onColorClicked(View v) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("color", v.getTag().toString());
		MobclickAgent.onEvent(SettingActivity.this, "theme_click", map);
		// Color.parseColor turns a tag such as "#44B398" into 0xFF44B398; a malformed tag throws
		// IllegalArgumentException.
		int new_color = Color.parseColor(v.getTag().toString());
		applyThemeColor(new_color);
		expressionUpdateText.setTextColor(new_color);
	}
	private void refreshThemeColor() {
		themeColor = ThemeHelper.getThemeColor();
		expressionUpdateText.setTextColor(themeColor);
		// Runs from onResume, after onCreate, and replaces any layered or transition background
		// with a plain color.
		topBar.setBackgroundDrawable(new ColorDrawable(themeColor));
	}
	/**
	 * 弹出确认打开悬浮窗的dialog
	 */
	private void showFloatWindowDialog() {
		// Builds a new dialog unless one is already showing and stores it in floatDialog, which
		// the button handlers dismiss.
		if (floatDialog != null && floatDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final View view = LayoutInflater.from(this).inflate(  
				R.layout.dialog_float_set, null);
		TextView float_title=(TextView) view.findViewById(R.id.float_title);
		float_title.setTextColor(ThemeHelper.getThemeColor());
		LinearLayout float_line=(LinearLayout) view.findViewById(R.id.float_line);
		float_line.setBackgroundColor(ThemeHelper.getThemeColor());
		TextView float_dialog_tv=(TextView) view.findViewById(R.id.float_dialog_tv);
		float_dialog_tv.setTextColor(ThemeHelper.getThemeColor());
		
		final LinearLayout btnFloat=(LinearLayout) view.findViewById(R.id.btn_float);
		btnFloat.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnFloat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// manufacturer is always assigned before this dialog can be shown, in onRestart or
				// in the checkbox listener.
				FloatWindowHelper.openFloatWindowSettings(manufacturer, SettingActivity.this);
				floatDialog.dismiss();
			}
		});
		
	final LinearLayout btnFloatCancel=(LinearLayout) view.findViewById(R.id.btn_float_cancel);
	btnFloatCancel.setBackgroundResource(ThemeHelper.getButtonBackground());
		btnFloatCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unchecking the box also fires the checkbox listener, which writes 0 again and
				// logs the close event.
				prefs.edit().putInt("floatwindowflag",0).commit();
				floatWindowCheckBox.setChecked(false);
				floatDialog.dismiss();
			}
		});
		builder.setView(view);
		floatDialog = builder.create();
		// The dialog was just created, so it is not yet showing and this check always passes.
		if (!floatDialog.isShowing()) {
			floatDialog.show();
		}
	}

}
