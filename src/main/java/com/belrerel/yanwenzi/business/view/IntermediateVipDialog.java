/*
 * Reuses PrimaryVipDialog with its own layout, dialog_intermediate_vip, and passes the code string
 * "2" to the parent constructor.
 */
package com.belrerel.yanwenzi.business.view;

import android.app.Activity;

import com.belrerel.yanwenzi.R;

/**
 * 开通中级会员
 */
public class IntermediateVipDialog extends PrimaryVipDialog {

    public IntermediateVipDialog(Activity activity) {
        super(activity, R.layout.dialog_intermediate_vip, "2");
    }
}
