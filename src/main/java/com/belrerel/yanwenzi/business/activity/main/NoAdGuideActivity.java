/*
 * Shows a static guide screen themed by ThemeHelper. When the taskGuide extra is true, it shows
 * the task image and title, keeps the confirm button and reports page start and end to the
 * analytics agent. Otherwise it shows the no-ad image and hides the button.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.umeng.analytics.MobclickAgent;

public class NoAdGuideActivity extends Activity {

    private static final String       TAG            = NoAdGuideActivity.class.getSimpleName();

    private boolean                   taskGuide;
    private RelativeLayout            topBar;
    private LinearLayout              backLayout;
    private TextView                  backTitleView;
    private ImageView                 boxImage;
    private TextView                  sureButton;
    private TextView                  titleView;

    private ProgressDialog            progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_ad_guide);

        initViews();
    }

    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.details_top_bar);
        // The theme color is applied once, at creation.
        topBar.setBackgroundColor(ThemeHelper.getThemeColor());

        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backTitleView = (TextView) findViewById(R.id.back_title);

        boxImage = (ImageView) findViewById(R.id.box_img);
        sureButton = (TextView) findViewById(R.id.tv_sure);
        sureButton.setBackgroundResource(ThemeHelper.getButtonBackground());
        titleView = (TextView) findViewById(R.id.tv_title);

        // Defaults to false when the extra is absent, as when NoAdActivity starts this screen, so
        // the no-ad image is shown.
        taskGuide = getIntent().getBooleanExtra("taskGuide", false);
        if (taskGuide) {
            boxImage.setImageResource(R.drawable.task_guide);
            titleView.setText("任务引导");

            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            boxImage.setImageResource(R.drawable.no_ad_guide);
            sureButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start and end are gated by the same flag, so the analytics calls are always paired.
        if (taskGuide) {
            MobclickAgent.onPageStart(TAG);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (taskGuide) {
            MobclickAgent.onPageEnd(TAG);
        }
    }
}
