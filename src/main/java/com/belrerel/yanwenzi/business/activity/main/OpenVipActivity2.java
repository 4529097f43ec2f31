/*
 * Shows one open-membership button that, after a login check, opens a dialog for binding a payment
 * phone number. When binding succeeds, the dialog closes, WebActivity opens ApiConfig.OPEN_VIP_URL
 * and this screen finishes. Any dialog held in a field is dismissed in onDestroy if it is still
 * showing.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.view.BindPayPhoneNumberDialog;
import com.belrerel.yanwenzi.business.view.OpenVipSucceedDialog;
import com.belrerel.yanwenzi.common.config.ApiConfig;

/**
 * 开通会员
 */
public class OpenVipActivity2 extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_open_vip)
    ImageView mIvOpenVip;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private Dialog loadingDialog;
    private OpenVipSucceedDialog openVipSucceedDialog;
    private BindPayPhoneNumberDialog bindPhoneDialog;
    private Dialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_open_vip);
        // Binding has to precede initListeners, which sets listeners on the bound views.
        ButterKnife.bind(this);
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (openVipSucceedDialog != null && openVipSucceedDialog.isShowing()) {
            openVipSucceedDialog.dismiss();
        }
        if (bindPhoneDialog != null && bindPhoneDialog.isShowing()) {
            bindPhoneDialog.dismiss();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        super.onDestroy();
    }

    private void initData() {

    }

    private void initListeners() {
        mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //返回
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the tier rows in OpenVipActivity, this call passes true to checkLogin.
                // The bind dialog opens only when it returns true, and there is no else branch
                // here.
                if (LoginHelper.checkLogin(mContext, true)) {
                    showBindPhoneDialog();
                }
            }
        });
    }

    /**
     * 显示绑定支付手机号
     */
    private void showBindPhoneDialog() {
        if (bindPhoneDialog == null) {
            // The listener is attached only when the dialog is first built, so the reused instance
            // keeps that same listener.
            bindPhoneDialog = new BindPayPhoneNumberDialog(this, new BindPayPhoneNumberDialog.BindSuccessListener() {
                @Override
                public void onBindSuccess() {
                    // The dialog is dismissed before finish, so it is not left showing on a
                    // finished activity. Calling finish removes this screen, so going back from
                    // the web page does not return here.
                    bindPhoneDialog.dismiss();
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("web_loading_url", ApiConfig.OPEN_VIP_URL);
                    startActivity(intent);
                    finish();
                }
            });
        }
        bindPhoneDialog.show();
    }

}
