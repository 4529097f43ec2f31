/*
 * Connects a WebActivity to its WebView, ProgressBar, two TextViews and back ImageView by id
 * through the Finder; unbind() clears those fields and the target. Each lookup is required and
 * typed, so an absent id or a view of another class fails during construction.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belrerel.yanwenzi.R;

public class WebActivityUnbinder<T extends WebActivity> implements Unbinder {
    protected T target;

    public WebActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.webView = finder.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
        target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.mTvCheck = finder.findRequiredViewAsType(source, R.id.tv_check, "field 'mTvCheck'", TextView.class);
        target.mTvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mIvBack = finder.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The local copy is null-checked, so a second unbind() returns early instead of writing
        // through a null target.
        T target = this.target;
        if (target == null) {
            return;
        }
        target.webView = null;
        target.progressBar = null;
        target.mTvCheck = null;
        target.mTvTitle = null;
        target.mIvBack = null;
        this.target = null;
    }
}
