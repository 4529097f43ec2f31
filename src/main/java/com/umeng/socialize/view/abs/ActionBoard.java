/*
 * Builds a bottom sheet: a ShareBoardView pinned to the bottom and a translucent shadow view
 * filling the space above it. Each measure pass sizes the board from the available width and gives
 * the shadow whatever height is left. Callers attach a board listener and a shadow click listener,
 * then call playAnimation to slide the board in.
 */
package com.umeng.socialize.view.abs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.umeng.socialize.utils.Log;
import com.umeng.socialize.view.wigets.BoardListener;
import com.umeng.socialize.view.wigets.ShareBoardView;

public class ActionBoard extends RelativeLayout {
	private Context context;

	private ShareBoardView board;
	private View shadow;

	private Animation slideAnimation;
	private static final int ANIMATION_DURATION = 150;

	/**
	 * Only this constructor builds the board and shadow children; the two XML constructors leave
	 * them unset.
	 */
	public ActionBoard(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ActionBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		board = new ShareBoardView(context);
		RelativeLayout.LayoutParams lpBoard = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpBoard.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		board.setLayoutParams(lpBoard);
		// Moves the board from 80 pixels below its resting place up to 0 over ANIMATION_DURATION
		// (150 ms); it stays vertical only.
		slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 80f,
				Animation.ABSOLUTE, 0f);
		slideAnimation.setDuration(ANIMATION_DURATION);
		addView(board);

		shadow = new View(context);
		RelativeLayout.LayoutParams lpShadow = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpShadow.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		shadow.setLayoutParams(lpShadow);
		// Alpha 50 out of 255 gives a light black veil over the content behind.
		shadow.setBackgroundColor(Color.argb(50, 0, 0, 0));
		
		// Attached with setAnimation rather than started, so the 1500 ms fade-in runs the first
		// time the shadow is drawn.
		AlphaAnimation shadowAnda = new AlphaAnimation(0, 1);
		shadowAnda.setDuration(1500);
		shadow.setAnimation(shadowAnda);
		addView(shadow);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Log.d("onMeasure", "ActionBoard, width = " + width + ", height = " + height);
		ViewGroup.LayoutParams paramsBoard = board.getLayoutParams();
		// The board's height comes from calculateHeight for the measured width, and the shadow
		// gets the remainder; for example, with a height of 800 and a board of 300, the shadow is
		// set to 500.
		paramsBoard.height = board.calculateHeight(width);
		paramsBoard.width = width;
		// the shadow fills the space above the board
		ViewGroup.LayoutParams paramsShadow = shadow.getLayoutParams();
		paramsShadow.height = height - paramsBoard.height;
		paramsShadow.width = width;
	}

	public void setBoardListener(BoardListener listener) {
		board.setBoardListener(listener);
	}

	public void setShadowClickListener(OnClickListener listener) {
		shadow.setOnClickListener(listener);
	}

	/**
	 * The same slide animation object is reused on every call.
	 */
	public void playAnimation() {
		board.startAnimation(slideAnimation);
	}
}
