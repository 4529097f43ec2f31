/*
 * Stand-in for the SlidingMenu library's menu view (com.jeremyfeinstein.slidingmenu, served by no
 * registry): a FrameLayout with the menu behind and the content above. toggle, showMenu and
 * showContent slide the content aside to show the menu and back; a swipe to the right from the
 * left edge opens it and a touch on the content beside the open menu closes it. The canvas
 * transformers and the fade are applied while drawing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies on the left of the content. */
	public static final int LEFT = 0;

	private static final int TOUCHMODE_MARGIN = 0;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behindFrame;
	private final FrameLayout aboveFrame;
	private final int touchSlop;
	private final int edgeWidth;

	private boolean open;
	private float percentOpen;
	private ValueAnimator animator;
	private float downX;
	private boolean dragging;

	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int mode = LEFT;
	private int behindOffset;
	private int behindWidth = -1;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.33f;
	private float behindScrollScale = 0.33f;
	private CanvasTransformer behindTransformer;
	private CanvasTransformer aboveTransformer;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		behindFrame = new FrameLayout(context);
		aboveFrame = new FrameLayout(context);
		addView(behindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(aboveFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behindFrame.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	/** Puts the view above, as the content. */
	public void setContent(View view) {
		aboveFrame.removeAllViews();
		aboveFrame.addView(view);
	}

	/** Puts the view behind, as the menu. */
	public void setMenu(View view) {
		behindFrame.removeAllViews();
		behindFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (open) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	public boolean isMenuShowing() {
		return open;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The menu leaves this much of the content in view (a dimension resource). */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behindWidth = -1;
		requestLayout();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** How far the menu moves for each pixel the content moves. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
		applyPercent(percentOpen);
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		behindTransformer = transformer;
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		aboveTransformer = transformer;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	private int menuWidth(int totalWidth) {
		return behindWidth >= 0 ? behindWidth : Math.max(0, totalWidth - behindOffset);
	}

	private void slideTo(final boolean toOpen) {
		if (animator != null) {
			animator.cancel();
		}
		open = toOpen;
		animator = ValueAnimator.ofFloat(percentOpen, toOpen ? 1f : 0f);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyPercent((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && toOpen && onOpenedListener != null) {
					onOpenedListener.onOpened();
				}
			}
		});
		animator.start();
	}

	private void applyPercent(float percent) {
		percentOpen = percent;
		int width = menuWidth(getWidth());
		aboveFrame.setTranslationX(percent * width);
		behindFrame.setTranslationX(-(1 - percent) * width * behindScrollScale);
		behindFrame.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams params = behindFrame.getLayoutParams();
		int width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		if (params.width != width) {
			params.width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyPercent(percentOpen);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer transformer = child == behindFrame ? behindTransformer : aboveTransformer;
		int saved = canvas.save();
		if (transformer != null) {
			transformer.transformCanvas(canvas, percentOpen);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(saved);
		if (child == behindFrame && fadeEnabled && percentOpen < 1) {
			canvas.save();
			canvas.clipRect(0, 0, aboveFrame.getTranslationX(), getHeight());
			canvas.drawColor(Color.argb((int) (255 * fadeDegree * (1 - percentOpen)), 0, 0, 0));
			canvas.restore();
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			// A touch on the content beside the open menu closes the menu.
			return open && downX >= aboveFrame.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			dragging = isEdgeSwipe(ev);
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return open || (!open && slidingEnabled && touchModeAbove == TOUCHMODE_MARGIN && downX < edgeWidth);
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || isEdgeSwipe(ev);
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				showMenu();
			} else if (open) {
				showContent();
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	/** A swipe to the right that starts at the left edge while the menu is closed. */
	private boolean isEdgeSwipe(MotionEvent ev) {
		return !open && slidingEnabled && mode == LEFT && touchModeAbove == TOUCHMODE_MARGIN
				&& downX < edgeWidth && ev.getX() - downX > touchSlop;
	}
}
