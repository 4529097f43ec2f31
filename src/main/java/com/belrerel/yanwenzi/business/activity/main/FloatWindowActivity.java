/*
 * Shows a popup panel of recent expressions placed near a position passed in the launching intent;
 * tapping an expression copies it and closes the popup. onCreate inflates the root, then
 * readSizeExtras reads the position and calls showDetailsView. That method picks a corner mode
 * from where the point lies, adds the panel, starts loadExpressions on a worker thread and plays
 * the grow animation. The shared anchorMode chosen there sets the pivot for both the show and the
 * close animations. Every close path in this class runs playCloseAnimation, and the activity
 * finishes when that animation ends.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowActivity extends BaseActivity2 {
	private FrameLayout container;
	private View detailsView;

	private int windowWidth;
	private int windowHeight;

	private LinearLayout rowsTopLayout;
	private LinearLayout rowsMiddleLayout;
	private LinearLayout rowsBottomLayout;

	private RelativeLayout bannerContainer;
	private ImageView bannerImage;
	private TextView resourceText;
	/**
	 * 1为左上 2为左下 3为右上 4为右下
	 */
	int anchorMode = 0;
	/**
	 * Shared by the worker thread in loadExpressions, which appends to it and sorts it, and the UI
	 * runnable, which reads the first eight entries. It is only appended to, so it starts empty
	 * once per instance.
	 */
	private List<ExpressionModel> expressions = new ArrayList<ExpressionModel>();
	/**
	 * These corner codes are stored in anchorMode. They must stay compile-time constants because
	 * both animation methods use them as switch case labels.
	 */
	private final int modeFirst = 1;
	private final int modeSecond = 2;
	private final int modeThird = 3;
	private final int modeFourth = 4;

	private Handler handler = new Handler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("shengming ","create"+PreferenceUtil.getDebugInfo(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_window);

		// initViews must run first, because showDetailsView (reached through readSizeExtras) adds
		// the panel into container.
		initViews();
		readSizeExtras();

	}

	private void initViews() {
		container = (FrameLayout) findViewById(R.id.layout_floatwindow);
		// Taps on the area outside the panel land on the root container and close the popup.
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playCloseAnimation(anchorMode);
			}
		});
	}

	private void readSizeExtras() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A null bundle or a missing key leaves the coordinate at 0. On any screen taller than
			// 200dp, that places the panel in the top-left mode.
			if (bundle.containsKey("width")) {
				windowWidth = bundle.getInt("width", 0);
			}
			if (bundle.containsKey("height")) {
				windowHeight = bundle.getInt("height", 0);
			}
		}
		showDetailsView();
	}

	   /**
     * 获取屏幕的亮度
     * @param context
     */
    public static int getScreenBrightness(Context context) {
      // Stays 0 if the system setting cannot be read, so callers get 0 instead of an exception.
      int nowBrightnessValue = 0;
      ContentResolver resolver = context.getContentResolver();
      try {
        nowBrightnessValue = android.provider.Settings.System.getInt(
            resolver, Settings.System.SCREEN_BRIGHTNESS);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return nowBrightnessValue;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("shengming ","onDestroy");
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e("shengming","onDetachedFromWindow");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("shengming ","onResume");
		Log.e("brith",FloatWindowActivity.getScreenBrightness(this)+" ");
	}

	/**
	 * 显示详情视图，并根据点击位置决定弹出方向
	 */
	private void showDetailsView() {
		// Inflated with a null parent, so lp below supplies its layout params when it is added to
		// container.
		detailsView = LayoutInflater.from(this).inflate(
				R.layout.float_window_details, null);
		ImageView close = (ImageView) detailsView
				.findViewById(R.id.float_close);
		rowsTopLayout = (LinearLayout) detailsView
				.findViewById(R.id.floatwindow_rows_top);
		rowsMiddleLayout = (LinearLayout) detailsView
				.findViewById(R.id.floatwindow_rows_middle);
		rowsBottomLayout = (LinearLayout) detailsView
				.findViewById(R.id.floatwindow_rows_bottom);
		bannerContainer = (RelativeLayout) detailsView.findViewById(R.id.bannerContainer);
		bannerImage = (ImageView) detailsView.findViewById(R.id.iv_banner);
		resourceText = (TextView) detailsView.findViewById(R.id.tv_resource);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("close","1");
				playCloseAnimation(anchorMode);
			}
		});
		// The empty listener makes the panel clickable. Taps inside it are consumed here and never
		// reach container's close listener.
		detailsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		boolean isTop =false;
		// The panel opens below the point when more than 200dp of screen remain under it;
		// otherwise it is moved up by 187dp. Example: if dip2px gives 600 and 561, screenHeight
		// 1920 and windowHeight 1600 leave 320, under 600, so the top margin becomes 1600 - 561 =
		// 1039.
		if (screenHeight-windowHeight>DensityUtil.dip2px(this, 200)) {
			lp.gravity = Gravity.TOP;
			lp.setMargins(0, windowHeight, 0, 0);
			isTop = true;
		}else{
			lp.gravity = Gravity.TOP;
			lp.setMargins(0, windowHeight-DensityUtil.dip2px(this, 187), 0, 0);
		}
		boolean isRight = false;
		// Uses integer half-width, so on a 1080px screen a point at x = 540 already counts as
		// right.
		if (windowWidth>=screenWidth/2) {
			isRight = true;
		}
		// The four branches cover every combination of isTop and isRight, so anchorMode is always
		// 1 to 4 after this.
		if (isTop&&!isRight) {
			anchorMode = modeFirst;
		}else if (isTop&&isRight) {
			anchorMode = modeThird;
		}else if (!isTop&&!isRight) {
			anchorMode = modeSecond;
		}else if (!isTop&&isRight) {
			anchorMode = modeFourth;
		}
		container.addView(detailsView, lp);
		loadExpressions();
		// The show animation starts at once while the rows are still empty; they fill in when the
		// worker thread posts back.
		playShowAnimation(anchorMode);
	}

	/**
	 * 加入已使用的词
	 */
	private void loadExpressions() {
		// Database reads run off the UI thread, and the results reach the views only through
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				List<ExpressionModel> newExpressions = new ArrayList<ExpressionModel>();
				List<ExpressionModel> realExpressions = new ArrayList<ExpressionModel>();
				realExpressions = ExpressionDatabase.getInstance().getRecentExpressions();
				List<ExpressionModel> usedExpressions = ExpressionDatabase.getInstance().getUsedExpressions();
				expressions.addAll(realExpressions);
				expressions.addAll(usedExpressions);
				// Bubble sort into descending used_time, most recent first; for example, times 5,
				// 9, 7 become 9, 7, 5. An expression returned by both queries is kept twice.
				for (int i = 0; i < expressions.size(); i++) {
					for (int j = 0; j < expressions.size()-1-i; j++) {
						if (expressions.get(j).getUsed_time()<expressions.get(j+1).getUsed_time()) {
							ExpressionModel model = expressions.get(j);
							expressions.set(j, expressions.get(j+1));
							expressions.set(j+1, model);
						}
					}
				}
				// If fewer than 8 are found, the list is topped up from the first category
				// returned by getCategories(true, 0). This takes up to the first neededSize items of
				// that category in order.
				if (expressions.size()<8) {//如果数量不够，从第一个分类中补足
					int neededSize = 8-expressions.size();
					List<CategoryModel> categories = new ArrayList<CategoryModel>();
					categories = ExpressionDatabase.getInstance()
							.getCategories(true, 0);
					List<ExpressionModel> hotExpressions = new ArrayList<ExpressionModel>();
					if (categories.size()>0) {
						hotExpressions = ExpressionDatabase.getInstance().getExpressionsByCategory(categories.get(0).getId());
						for (int i = 0; i < neededSize && i < hotExpressions.size(); i++) {
							expressions.add(hotExpressions.get(i));
						}
					}
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Eight entries are needed: rows 0 and 1 use indices 0 to 5, and row 2
						// uses 6 and 7 because its right slot is hidden. With fewer than eight,
						// the rows are left unfilled.
						if (expressions.size() < 8) {
							return;
						}
						for (int i = 0; i < 3; i++) {
							View view = LayoutInflater.from(
									FloatWindowActivity.this).inflate(
									R.layout.float_window_details_item, null);
							TextView left = (TextView) view
									.findViewById(R.id.float_item_left);
							TextView middle = (TextView) view
									.findViewById(R.id.float_item_middle);
							TextView right = (TextView) view
									.findViewById(R.id.float_item_right);
							LinearLayout more = (LinearLayout) view
									.findViewById(R.id.float_item_more);
							// Row i takes expressions i*3 and i*3+1 for its left and middle slots;
							// for example, row 2 shows indices 6 and 7.
							left.setText(expressions.get(i * 3).getContent());
							left.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									copyToClipboard(FloatWindowActivity.this, left.getText()
											.toString());
										playCloseAnimation(anchorMode);
									
								}
							});

							middle.setText(expressions.get(i * 3 + 1)
									.getContent());
							middle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									copyToClipboard(FloatWindowActivity.this, middle
											.getText().toString());
										playCloseAnimation(anchorMode);
								}
							});
							right.setVisibility(View.VISIBLE);
							right.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									copyToClipboard(FloatWindowActivity.this, right.getText()
											.toString());
										playCloseAnimation(anchorMode);
									
								}
							});
							if (i == 0) {
								right.setText(expressions.get(i * 3 + 2)
										.getContent());
								more.setVisibility(View.GONE);
								// removeAllViews keeps each row container holding a single item
								// view.
								rowsTopLayout.removeAllViews();
								rowsTopLayout.addView(view);
							} else if (i == 1) {
								right.setText(expressions.get(i * 3 + 2)
										.getContent());
								more.setVisibility(View.GONE);
								rowsMiddleLayout.removeAllViews();
								rowsMiddleLayout.addView(view);
							} else if(i == 2){
								// The bottom row swaps its third slot for the more button. That
								// button logs an analytics event, opens MainActivity and closes
								// the popup.
								more.setVisibility(View.VISIBLE);
								right.setVisibility(View.GONE);
								rowsBottomLayout.removeAllViews();
								rowsBottomLayout.addView(view);
								more.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(FloatWindowActivity.this, "floatwindow_more");
										Intent intent = new Intent(
												FloatWindowActivity.this,
												MainActivity.class);
										startActivity(intent);
												playCloseAnimation(anchorMode);
									}
								});
							}
						}
					}
				});
			}
		}.start();
	}

	/*
	 * 显示的动画
	 */
	private void playShowAnimation(int anchorMode) {

		// The local pivotX and pivotY are passed to the constructor swapped: pivotY becomes the
		// horizontal pivot and pivotX the vertical one. So mode 2 grows from the bottom-left
		// corner and mode 3 from the top-right, matching anchorMode. The defaults apply only while
		// anchorMode is still 0.
		float pivotX = 0.0f;
		float pivotY = 1.0f;
		switch (anchorMode) {
		case modeFirst:
			pivotX = 0.0f;
			pivotY = 0.0f;
			break;
		case modeSecond:
			pivotX = 1.0f;
			pivotY = 0.0f;
			break;
		case modeThird:
			pivotX = 0.0f;
			pivotY = 1.0f;
			break;
		case modeFourth:
			pivotX = 1.0f;
			pivotY = 1.0f;
			break;
		}
		ScaleAnimation pressScaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f, Animation.RELATIVE_TO_SELF, pivotY,
				Animation.RELATIVE_TO_SELF, pivotX);
		// Fill-after keeps the panel at full size once the 400ms animation ends.
		pressScaleAnim.setFillAfter(true);
		pressScaleAnim.setDuration(400);
		pressScaleAnim.setInterpolator(new DecelerateInterpolator());
		pressScaleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				detailsView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		detailsView.startAnimation(pressScaleAnim);
	}

	/**
	 * Shrinks the panel toward the same corner it grew from, using the same swapped pivots. It
	 * finishes the activity only when the shrink ends, so the popup stays visible for those 400ms.
	 */
	private void playCloseAnimation(int anchorMode) {
		float pivotX = 0.0f;
		float pivotY = 1.0f;
		switch (anchorMode) {
		case modeFirst:
			pivotX = 0.0f;
			pivotY = 0.0f;
			break;
		case modeSecond:
			pivotX = 1.0f;
			pivotY = 0.0f;
			break;
		case modeThird:
			pivotX = 0.0f;
			pivotY = 1.0f;
			break;
		case modeFourth:
			pivotX = 1.0f;
			pivotY = 1.0f;
			break;
		}

		ScaleAnimation pressScaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f,
				0.0f, Animation.RELATIVE_TO_SELF, pivotY,
				Animation.RELATIVE_TO_SELF, pivotX);
		// Fill-after holds the panel at zero scale until finish takes effect, so it does not snap
		// back to full size.
		pressScaleAnim.setFillAfter(true);
		pressScaleAnim.setDuration(400);
		pressScaleAnim.setInterpolator(new DecelerateInterpolator());
		pressScaleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});

		detailsView.startAnimation(pressScaleAnim);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls see the new extras, but the panel and its position are not rebuilt
		// here.
		setIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled on key down and consumed, so the default back handling does not
			// close the activity before the shrink animation runs.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				playCloseAnimation(anchorMode);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
