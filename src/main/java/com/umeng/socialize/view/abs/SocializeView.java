/*
 * Declares the lifecycle hooks a socialize view exposes: load, rendering with its measured width
 * and height, update, error display, and access to its hosting activity.
 */
package com.umeng.socialize.view.abs;

import android.app.Activity;
import android.content.Context;

public interface SocializeView {
    public void onViewLoad();

    public void onViewRendered(int w, int h);

    public void onViewUpdate();

    public void showError(Context context, Exception e);

    public Activity getActivity();
}
