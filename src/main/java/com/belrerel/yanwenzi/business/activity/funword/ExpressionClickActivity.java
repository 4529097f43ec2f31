/*
 * A popup that lets the user jump to another app from a bottom panel, which slides up when the
 * screen opens. The panel offers fixed shortcuts for two chat apps, an "other" entry that sends a
 * broadcast, and one slot filled from the recent tasks list. onCreate binds the views, and
 * initViews decides there whether the ad container is hidden; then it fills the recent-app slot
 * and starts the enter animation. Every exit path (top area, any shortcut, Back) runs the same
 * slide-down animation, and the activity finishes only when that animation ends. initRecentApp
 * writes the target fields once, and the recent-app click listener reads them later.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.activity.main.NoAdActivity;
import com.belrerel.yanwenzi.business.helper.SignInManager;
import com.belrerel.yanwenzi.common.config.CommonConfig;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.common.util.StreamUtil;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.List;

/**
 * 表情快捷应用弹窗
 */
public class ExpressionClickActivity extends BaseActivity2 {

	private LinearLayout otherLayout;
	private LinearLayout topLayout;
	private LinearLayout adLayout;
	private LinearLayout bottomLayout;

	private LinearLayout wxLayout;
	private LinearLayout qqLayout;
	private LinearLayout msgLayout;

	//最底部需要获取的数据
	private ImageView msgIcon;
	private TextView msgName;

	//如果底部有需要显示的数据则需要用到以下参数
	private Drawable targetIcon;
	/**
	 * Stays empty unless initRecentApp finds a qualifying task; the recent-app slot is shown only
	 * when this is non-empty.
	 */
	private String targetPackage = "";
	private String targetLabel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_eclick);

		initViews();
		initRecentApp();

		showEnterAnimation();
	}

	private void initViews() {
		topLayout = (LinearLayout) this.findViewById(R.id.elick_top);
		topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitAnimation();
			}
		});

		bottomLayout = (LinearLayout) this.findViewById(R.id.eclick_bottom);

		wxLayout = (LinearLayout) this.findViewById(R.id.item_wx);
		wxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitAnimation();
				// The app is launched at once while the panel is still sliding down; this activity
				// finishes about 200 ms later, when the exit animation ends.
				StreamUtil.openApp(ExpressionClickActivity.this, "com.tencent.mm");
			}
		});
		qqLayout = (LinearLayout) this.findViewById(R.id.item_qq);
		qqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitAnimation();
				StreamUtil.openApp(ExpressionClickActivity.this, "com.tencent.mobileqq");
			}
		});

		msgLayout = (LinearLayout) this.findViewById(R.id.item_msg);
		msgIcon = (ImageView) this.findViewById(R.id.item_msg_icon);
		msgName = (TextView) this.findViewById(R.id.item_msg_name);

		otherLayout = (LinearLayout) this.findViewById(R.id.item_other);
		otherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showExitAnimation();

				// Sends an implicit broadcast that carries only the custom action string, with no
				// extras and no target package.
				Intent intent = new Intent();
				intent.setAction("movetobackaction");
				sendBroadcast(intent);
			}
		});

		adLayout= (LinearLayout) this.findViewById(R.id.dialog_eclick_adview);
		// Must run after adLayout is bound above, because loadAd only changes that view's
		// visibility.
		loadAd();
	}

	/**
	 * Takes the first recent task that is neither the home launcher nor this app, then hides the
	 * slot if that package is one of the two fixed shortcuts. Example: recent tasks [this app,
	 * launcher, com.tencent.mm, browser] skip the first two, pick com.tencent.mm and break, so the
	 * slot is hidden and the browser is never considered.
	 */
	private void initRecentApp() {

		PackageManager pm = getPackageManager();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RecentTaskInfo> recentTaskInfos = am.getRecentTasks(10, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		// Can be null, in which case no task is skipped as the home screen.
		ActivityInfo home = i.resolveActivityInfo(pm, 0);

		for (int i1 = 0; i1 < recentTaskInfos.size(); i1 ++) {

			ActivityManager.RecentTaskInfo recentInfo = recentTaskInfos.get(i1);
			// Works on a copy of the base intent, and prefers origActivity when set, so the
			// comparisons below use the component the task was started with.
			Intent intent = new Intent(recentInfo.baseIntent);  
			if (recentInfo.origActivity != null) {  
				intent.setComponent(recentInfo.origActivity);  
			}

			if (home != null) {
				if (home.packageName.equals(intent.getComponent().getPackageName()) &&    
						home.name.equals(intent.getComponent().getClassName())) {  
					continue ;
				}  
			}

			// Tasks whose intent no longer resolves to an activity are skipped.
			ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);  
			if (resolveInfo == null) {    
				continue ;
			}   

			ActivityInfo info = resolveInfo.activityInfo;  
			String pname = info.packageName;   

			// This app's own package is skipped, so the popup never offers itself; the first other
			// package ends the loop.
			if (!pname.equals(getPackageName())) {

				targetPackage = pname;
				targetIcon = info.loadIcon(pm);
				targetLabel = info.loadLabel(pm).toString();
				break ;
			}
		}

		if (!StringUtils.isEmpty(targetPackage) 
				&& !targetPackage.equals("com.tencent.mm")
				&& !targetPackage.equals("com.tencent.mobileqq")) {
			msgLayout.setVisibility(View.VISIBLE);
			msgIcon.setImageDrawable(targetIcon);
			msgName.setText(targetLabel);
			msgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showExitAnimation();
					if (!StringUtils.isEmpty(targetPackage)) {
						StreamUtil.openApp(ExpressionClickActivity.this, targetPackage);
					} else {
						Toast.makeText(getApplicationContext(), "无法打开最近的应用", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			msgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Slides the panel from 195 dp below its resting place up to it in 200 ms. The panel is made
	 * visible only when the animation starts, and fillAfter keeps it at the end position.
	 */
	private void showEnterAnimation() {
		TranslateAnimation outAnim = new TranslateAnimation(
				Animation.ABSOLUTE, 
				0,
				Animation.ABSOLUTE, 
				0, 
				Animation.ABSOLUTE,
				DensityUtil.dip2px(this, 195),
				Animation.ABSOLUTE, 
				0);

		outAnim.setFillAfter(true);
		outAnim.setDuration(200);

		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				bottomLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		bottomLayout.startAnimation(outAnim);
	}

	/**
	 * The reverse of the enter slide: it moves down 195 dp in 200 ms, then hides the panel and
	 * finishes, so the screen closes only after the slide.
	 */
	private void showExitAnimation() {
		TranslateAnimation outAnim = new TranslateAnimation(
				Animation.ABSOLUTE, 
				0,
				Animation.ABSOLUTE, 
				0,
				Animation.ABSOLUTE, 
				0,
				Animation.ABSOLUTE,
				DensityUtil.dip2px(this, 195)
				);
		outAnim.setFillAfter(true);
		outAnim.setDuration(200);

		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomLayout.setVisibility(View.GONE);
				finish();
			}
		});

		bottomLayout.startAnimation(outAnim);
	}

	/**
	 * Only hides the container: it hides when either preference is explicitly 0 (a missing key
	 * reads as 1), when the no-ad purchase succeeded, or when a free-ad window or the ad-disabled
	 * flag applies. Otherwise the layout's own visibility stays.
	 */
	private void loadAd() {
		boolean showFlag = false;

		if (PreferenceUtil.getInt(this, "funwordadtypeconfig", 1) == 0) {
			adLayout.setVisibility(View.GONE);
			return;
		}

		if (PreferenceUtil.getInt(this, CommonConfig.WORD_ADRESPONSE_TAG, 1) == 0) {
			adLayout.setVisibility(View.GONE);
			return;
		}

		if (NoAdActivity.isNoAdSuccess(this)) {
			adLayout.setVisibility(View.GONE);
			return;
		}

		if (SignInManager.getInstance().isWithinFreeAdWindow(this) || PreferenceUtil.isAdDisabled(this)) {
			showFlag = true;
		}

		if (showFlag) {
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Back is consumed and sent through the exit animation, so the panel slides away before
	 * finishing; returning true stops the default immediate finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			showExitAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
