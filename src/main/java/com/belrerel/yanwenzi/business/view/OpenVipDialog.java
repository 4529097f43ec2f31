/*
 * Keeps LoginDialog's confirm-and-close behaviour but uses the dialog_open_vip layout, so confirm
 * opens OpenVipActivity instead of LoginActivity.
 */
package com.belrerel.yanwenzi.business.view;

import android.app.Activity;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.OpenVipActivity;

/**
 * 提示开通会员，确认后进入开通会员界面
 */
public class OpenVipDialog extends LoginDialog {

    public OpenVipDialog(Activity activity) {
        super(activity, R.layout.dialog_open_vip, OpenVipActivity.class);
    }
}
