/*
 * Takes an email address and sends a password reset request for it. The send button rejects an
 * empty trimmed address. Otherwise it starts AccountService.resetPassword on a new thread, shows
 * the "sent" toast and finishes at once, without waiting for the request's outcome. The top bar
 * and the tips text both take the theme colour stored in preferences.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

public class PasswordforgetActivity extends BaseActivity2 {

    //view references
    private RelativeLayout topBar;
    private LinearLayout backLayout;
    private LinearLayout sendLayout;
    private EditText emailInput;
    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_password_forget);
        initViews();
        initData();
    }

    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.psd_topbar);

        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendLayout = (LinearLayout) findViewById(R.id.layout_send);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed first, so one made only of spaces is rejected.
                String email = emailInput.getText().toString().trim();
                if (StringUtils.isEmpty(email)) {
                    Toast.makeText(getApplicationContext(), "请填写邮箱~", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The request thread is started before the toast and finish, and finishing the
                    // activity does not stop that thread.
                    sendResetEmail(email);
                    Toast.makeText(getApplicationContext(), "重置密码已发送，请注意查收~", Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }
        });

        emailInput = (EditText) findViewById(R.id.psd_email);
        tipsText = (TextView) findViewById(R.id.tv_tips);

        // Reads the themecolor preference, falling back to the given int, and uses that one value
        // for both the top bar and the tips text.
        int mainColor = PreferenceUtil.getInt(this, "themecolor", -6563947);
        topBar.setBackgroundColor(mainColor);
        tipsText.setTextColor(mainColor);
    }

    private void initData() {
    }

    private void sendResetEmail(final String email) {
        new Thread() {
            public void run() {
                AccountService.getInstance().resetPassword(email);
            }
        }.start();
    }
}
