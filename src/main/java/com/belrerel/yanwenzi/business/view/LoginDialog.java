/*
 * Shows a dialog with no title and a transparent background, inflated from a layout that has a
 * confirm button and a close image. Confirm starts a target activity and then closes the dialog;
 * close only dismisses. The public constructor uses the login layout and LoginActivity, and
 * subclasses such as OpenVipDialog pass their own layout and target.
 */
package com.belrerel.yanwenzi.business.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.LoginActivity;

/**
 * 提示登录，确认后进入登录界面
 */
public class LoginDialog extends Dialog {

    public LoginDialog(final Activity activity) {
        this(activity, R.layout.dialog_login, LoginActivity.class);
    }

    /**
     * 其他提示：对话框布局和确认后进入的界面
     */
    protected LoginDialog(final Activity activity, int layoutId, final Class<? extends Activity> target) {
        super(activity);
        // The layout must contain views with ids btn_confirm and iv_close; otherwise findViewById
        // returns null and setting the listener fails.
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity is the context for the Intent, and the dialog is dismissed
                // only after the start request.
                activity.startActivity(new Intent(activity, target));
                dismiss();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
