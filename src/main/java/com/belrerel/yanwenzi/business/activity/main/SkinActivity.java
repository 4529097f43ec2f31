/*
 * Runs the skin-picker screen: it sizes six color buttons into one square row and applies a tapped
 * theme to the top bar. Each button tag carries the theme color and two tab font colors separated
 * by "|". applyTheme cross-fades the top bar through currentBackground and stores all three colors
 * in preferences. onResume then repaints the title text and the top bar from ThemeHelper.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.HashMap;

/**
 * 换肤页面
 */
public class SkinActivity extends BaseActivity2 {

	private ImageView backButton;
	private RelativeLayout topBar;
	private Button brownButton;
	private Button blueButton;
	private Button purpleButton;
	private Button yellowButton;
	private Button greenButton;
	private Button pinkButton;
	private LinearLayout colorLayout;
	private TextView themeColorText;
	private int themeColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin);

		initViews();
		bindListeners();
	}

	private void initViews() {

		topBar = (RelativeLayout) findViewById(R.id.layout_no_ad_topbar);

		backButton = (ImageView) findViewById(R.id.iv_back);

		themeColorText = (TextView) findViewById(R.id.tv_theme_color);

		// 找到控件并设置控件长宽度
		{
			colorLayout = (LinearLayout) findViewById(R.id.layout_theme_color);
			brownButton = (Button) findViewById(R.id.btn_color_brown);
			blueButton = (Button) findViewById(R.id.btn_color_blue);
			purpleButton = (Button) findViewById(R.id.btn_color_purple);
			yellowButton = (Button) findViewById(R.id.btn_color_yellow);
			greenButton = (Button) findViewById(R.id.btn_color_green);
			pinkButton = (Button) findViewById(R.id.btn_color_pink);

			// 设置颜色按钮长度
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) colorLayout
					.getLayoutParams();
			// Measuring with UNSPECIFIED on both axes gives the row's unconstrained content width
			// before the first layout pass.
			colorLayout.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int width = colorLayout.getMeasuredWidth();
			// Splits the width among six buttons after setting aside 60 px for spacing; for
			// example, a width of 660 gives (660 - 60) / 6 = 100 px squares.
			int size = (width - 60) / 6;
			// The row's height matches the button size, so the buttons fit as squares.
			layoutParams.height = size;

			ViewGroup.LayoutParams brownLayoutParams = brownButton.getLayoutParams();
			brownLayoutParams.width = size;
			brownLayoutParams.height = size;
			ViewGroup.LayoutParams blueLayoutParams = blueButton.getLayoutParams();
			blueLayoutParams.width = size;
			blueLayoutParams.height = size;
			// Horizontal padding of 10 px is set on the three middle buttons only.
			blueButton.setPadding(10, 0, 10, 0);
			ViewGroup.LayoutParams purpleLayoutParams = purpleButton.getLayoutParams();
			purpleLayoutParams.width = size;
			purpleLayoutParams.height = size;
			purpleButton.setPadding(10, 0, 10, 0);
			ViewGroup.LayoutParams yellowLayoutParams = yellowButton.getLayoutParams();
			yellowLayoutParams.width = size;
			yellowLayoutParams.height = size;
			yellowButton.setPadding(10, 0, 10, 0);
			ViewGroup.LayoutParams greenLayoutParams = greenButton.getLayoutParams();
			greenLayoutParams.width = size;
			greenLayoutParams.height = size;
			ViewGroup.LayoutParams pinkLayoutParams = pinkButton.getLayoutParams();
			pinkLayoutParams.width = size;
			pinkLayoutParams.height = size;

			brownButton.setLayoutParams(brownLayoutParams);
			blueButton.setLayoutParams(blueLayoutParams);
			purpleButton.setLayoutParams(purpleLayoutParams);
			yellowButton.setLayoutParams(yellowLayoutParams);
			greenButton.setLayoutParams(greenLayoutParams);
			pinkButton.setLayoutParams(pinkLayoutParams);

			// The row's params are set back last, after all button params, so the new height is
			// applied.
			colorLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 绑定view监听器
	 */
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onColorClicked(View v) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("color", v.getTag().toString());
		// The tag must look like "theme|normal|highlight", for example "#44B398|#999999|#44B398";
		// the pipe is escaped because split takes a regex, and fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String[] color = v.getTag().toString().split("\\|");
		int new_color = Color.parseColor(color[0]);

		int tabFontNormal = Color.parseColor(color[1]);
		int tabFontHighlight = Color.parseColor(color[2]);
		applyTheme(new_color, tabFontNormal, tabFontHighlight);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshThemeColor();
	}
	
	/**
	 * Top-bar background last built by applyTheme; it is the starting layer for the next 200 ms
	 * cross-fade.
	 */
	private Drawable currentBackground = null;
	public void applyTheme(int theme_color, int tabFontNormal, int tabFontHighlight) {
		// Same layering as the settings screen: the theme color under the actionbar_bottom
		// drawable, set directly on API 17 and later, or through the callback below that.
		if (Build.VERSION.SDK_INT >= 11) {
			ColorDrawable c = new ColorDrawable(theme_color);
			Drawable topbar_bottom = getResources().getDrawable(R.drawable.actionbar_bottom);
			Drawable[] drawables = new Drawable[]{c, topbar_bottom};
			LayerDrawable ld = new LayerDrawable(drawables);
			if (currentBackground == null) {
				if (Build.VERSION.SDK_INT < 17) {
					ld.setCallback(drawableCallback);
				} else {
					topBar.setBackgroundDrawable(ld);
				}
			} else {
				TransitionDrawable td = new TransitionDrawable(new Drawable[]{currentBackground, ld});
				if (Build.VERSION.SDK_INT < 17) {
					td.setCallback(drawableCallback);
				} else {
					topBar.setBackgroundDrawable(td);
				}
				td.startTransition(200);
			}
			currentBackground = ld;
		}
		// Stores the theme color and both tab font colors under the keys "themecolor",
		// "tabfontnormal" and "tabfonthight", on every API level.
		PreferenceUtil.putPreference(getApplicationContext(), "themecolor", theme_color);
		PreferenceUtil.putPreference(getApplicationContext(), "tabfontnormal", tabFontNormal);
		PreferenceUtil.putPreference(getApplicationContext(), "tabfonthight", tabFontHighlight);
		// Recolors the title text after the preferences are written.
		themeColorText.setTextColor(ThemeHelper.getThemeColor());
	}

	private Handler handler = new Handler();
	/**
	 * Sends the drawable's redraws to the top bar and its timed frames to handler.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			topBar.setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * Called from onResume; it sets a plain color background, which replaces any layered
	 * background from applyTheme.
	 */
	private void refreshThemeColor() {
		themeColor = ThemeHelper.getThemeColor();
		themeColorText.setTextColor(themeColor);
		topBar.setBackgroundDrawable(new ColorDrawable(themeColor));
	}

}
