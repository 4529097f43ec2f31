/*
 * Keeps a single floating icon view in static fields and adds it to or removes it from the screen
 * through a cached WindowManager. show builds the view and, on the first call only, its layout
 * parameters. It hands that same parameter object to the view, so the view's drag handling and the
 * window share position state. remove detaches the view and clears the reference, so isShowing
 * reports whether show has run without a later remove.
 */
package com.belrerel.yanwenzi.common.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.belrerel.yanwenzi.R;

/**
 * 用于控制在屏幕上添加或移除悬浮窗
 */
public class FloatWindowManager {
    /**
     * 小悬浮窗View的实例
     */
    private static FloatWindowView floatView;

    /**
     * 小悬浮窗View的参数
     */
    private static LayoutParams layoutParams;

    /**
     * 用于添加或移除小悬浮窗
     */
    private static WindowManager windowManager;

    /**
     * 创建一个小悬浮窗。初始位置为屏幕右侧、四分之一高度处。
     *
     * @param context 用于获取WindowManager和创建悬浮窗的Context.
     */
    public static void show(Context context) {
        // Screen size is read on every call but is only used when a new view is built.
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Calling show while the view exists does nothing, so at most one icon is added at a time.
        if (floatView == null) {
            floatView = new FloatWindowView(context, screenWidth);
            // The layout parameters survive remove, so a later show reuses the last x/y the icon
            // was dragged to instead of the starting position.
            if (layoutParams == null) {
                layoutParams = new LayoutParams();
                layoutParams.type = LayoutParams.TYPE_PHONE;
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                // floatWidth and floatHeight are set by the FloatWindowView constructor just
                // above, so the view must be built before these lines run.
                layoutParams.width = FloatWindowView.floatWidth;
                layoutParams.height = FloatWindowView.floatHeight;
                // x is the full screen width and y a quarter of the height, measured from the
                // top-left; for example, a 1080x1920 screen gives x=1080 and y=480.
                layoutParams.x = screenWidth;
                layoutParams.y = screenHeight / 4;
            }

            // The view keeps this same object and writes x/y into it while dragging, which is why
            // it is handed over before addView.
            floatView.setParams(layoutParams);
            windowManager.addView(floatView, layoutParams);
            Log.e("add", "创建成功");
        }
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     *
     * @param context 用于获取WindowManager的Context.
     */
    public static void remove(Context context) {
        Log.e("remove", (floatView != null) + " ");
        if (floatView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatView);
            // Clearing the reference lets the next show build a fresh view; the cached
            // WindowManager is kept.
            floatView = null;
        }
    }

    /**
     * 是否有小悬浮窗显示在屏幕上。
     *
     * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isShowing() {
        return floatView != null;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 用于获取系统服务的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // The first Context passed decides which WindowManager is cached for all later calls.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static void highlightIcon() {
        if (floatView!=null){
            ImageView smallIcon = (ImageView)floatView.findViewById(R.id.float_small);

        }
    }

    public static void resetIcon() {
        if (floatView!=null){
            ImageView smallIcon = (ImageView)floatView.findViewById(R.id.float_small);
        }
    }

}
