/*
 * Shows a full-screen lock-screen preview. The image named by the lock_wallpaper_bitmap extra is
 * loaded with Glide into the background view, and the current time, date and weekday are written
 * over it once, without later updates. Lifting a finger anywhere closes the screen.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.helper.Logger;
import com.belrerel.yanwenzi.common.util.DateFormatUtil;

public class PreviewWallpaperActivity extends BaseActivity {

    @BindView(R.id.iv_lock_bg)
    ImageView mIvLockBg;
    @BindView(R.id.iv_lock_icon)
    ImageView mIvLockIcon;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.tv_week)
    TextView mTvWeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags are set before setContentView, so the layout is first laid out without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Full screen hides the status bar, so no strip and no room kept for it.
        if (statusBarHelper != null) {
            statusBarHelper.setStatusBarEnabled(false);
        }

        setContentView(R.layout.activity_preview_wallpaper);
        ButterKnife.bind(this);
        loadLockWallpaper();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b;
        // Any ACTION_UP finishes the activity and consumes the event; every other action goes to
        // the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            b = true;
        } else {
            b = super.onTouchEvent(event);
        }
        return b;
    }

    private void loadLockWallpaper() {
        setStatusBarColor(android.R.color.transparent);
        try {
            String lockWallpaperBitmap = getIntent().getStringExtra("lock_wallpaper_bitmap");
            // The extra string is passed straight to Glide. The blur drawable shows while loading
            // and stays if the load fails. SOURCE caches the original downloaded data rather than
            // the resized result.
            Glide
                    .with(this)
                    .load(lockWallpaperBitmap)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.ic_default_blur)
                    .error(R.drawable.ic_default_blur)
                    .into(mIvLockBg);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("saveImage", "PreviewWallpaperGlideEx", e);
        }

        // This call sits outside the try, so the clock text is filled even when setting up the
        // image load throws.
        showCurrentTime();
    }

    /**
     * 显示当前时间
     */
    private void showCurrentTime() {
        // One timestamp feeds all three strings, so time, date and weekday agree. It is passed as
        // a decimal string: for example, 1700000000000 becomes "1700000000000".
        long l = System.currentTimeMillis();
        String timeStr = DateFormatUtil.formatTimestamp("" + l, "HH : mm");
        String dateStr = DateFormatUtil.formatTimestamp("" + l, "MM月dd日");
        String weekStr = DateFormatUtil.getWeekDay("" + l);

        mTvTime.setText(timeStr);
        mTvDate.setText(dateStr);
        mTvWeek.setText(weekStr);
    }

}
