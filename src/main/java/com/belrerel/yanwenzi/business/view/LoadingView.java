/*
 * Stacks three centered children in one frame: a spinner, a no-data panel of image and text, and
 * an error text. The show methods make exactly one child visible and the frame visible.
 * hideLoading, hide and showContent all set the whole frame to GONE and leave the children as they
 * were. Only the no-data panel responds to taps, passing them to a listener if one is set.
 */
package com.belrerel.yanwenzi.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表的加载状态视图：加载中、无数据（可点击重新加载）、加载失败。隐藏时露出下面的内容。
 */
public class LoadingView extends FrameLayout {

    public interface NodataClickListener {
        void onNodataClick();
    }

    private ProgressBar progressBar;
    private LinearLayout nodataLayout;
    private ImageView nodataImage;
    private TextView errorText;
    private NodataClickListener nodataClickListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        nodataLayout = new LinearLayout(context);
        nodataLayout.setOrientation(LinearLayout.VERTICAL);
        nodataLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        nodataImage = new ImageView(context);
        // The image has no picture until setNodataImage is called, so by default the panel shows
        // only its text.
        nodataLayout.addView(nodataImage);
        TextView nodataText = new TextView(context);
        nodataText.setText("暂无数据，点击刷新");
        nodataText.setTextColor(Color.DKGRAY);
        nodataLayout.addView(nodataText);
        nodataLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check means taps that arrive before a listener is registered are
                // ignored.
                if (nodataClickListener != null) {
                    nodataClickListener.onNodataClick();
                }
            }
        });
        addView(nodataLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorText = new TextView(context);
        errorText.setText("加载失败，请检查网络");
        errorText.setTextColor(Color.DKGRAY);
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Starting in the loading state means a new view shows the spinner until a caller picks
        // another state.
        showLoading();
    }

    public void setNodataImage(int resId) {
        nodataImage.setImageResource(resId);
    }

    public void setNodataClickListener(NodataClickListener listener) {
        this.nodataClickListener = listener;
    }

    public void showLoading() {
        show(progressBar);
    }

    public void showNoData() {
        show(nodataLayout);
    }

    public void showError() {
        show(errorText);
    }

    public void hideLoading() {
        setVisibility(View.GONE);
    }

    /**
     * This has the same effect as hideLoading and showContent: the frame goes GONE, and the next
     * show call picks a child again.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public void showContent() {
        setVisibility(View.GONE);
    }

    /**
     * Each child is compared by reference. For example, show(errorText) leaves progressBar and
     * nodataLayout GONE, and a view that is none of the three hides all of them while still
     * showing the frame.
     */
    private void show(View state) {
        progressBar.setVisibility(state == progressBar ? View.VISIBLE : View.GONE);
        nodataLayout.setVisibility(state == nodataLayout ? View.VISIBLE : View.GONE);
        errorText.setVisibility(state == errorText ? View.VISIBLE : View.GONE);
        setVisibility(View.VISIBLE);
    }
}
