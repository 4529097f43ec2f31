/*
 * Lets the stored user change the password. The save button checks the three fields in order,
 * hashes the old and new passwords with MD5 and runs AccountService.checkStatus on a new thread.
 * That call answers through the Handler, which closes the progress dialog and then reports a
 * failed request, a success (and finishes), or a wrong old password. The user is read from
 * UserStatsDao once, in onCreate, after the views and the Handler are set up.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.common.util.Md5Util;
import com.belrerel.yanwenzi.common.util.StringUtils;

public class PasswordActivity extends BaseActivity2 {

    private Handler handler;
    private ProgressDialog progressDialog;

    //view references
    private LinearLayout backLayout;
    private LinearLayout saveLayout;
    private RelativeLayout topBar;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    /**
     * loadUser replaces this with the stored user, which can be null.
     */
    private UserModel user = new UserModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_password);
        initViews();
        initHandler();

        loadUser();
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        // The dialog is not cancelable, so it stays up until the Handler dismisses it when a reply
        // message arrives.
        progressDialog.setCancelable(false);

        topBar = (RelativeLayout) findViewById(R.id.psd_topbar);
        topBar.setBackgroundColor(ThemeHelper.getThemeColor());

        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveLayout = (LinearLayout) findViewById(R.id.layout_save);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is trimmed before the checks, so input of only spaces counts as
                // empty. The first failing check shows its toast and stops the rest.
                String oldPassword = oldPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                if (StringUtils.isEmpty(oldPassword)) {
                    Toast.makeText(getApplicationContext(), "请填写旧密码~", Toast.LENGTH_SHORT)
                            .show();
                } else if (StringUtils.isEmpty(newPassword)) {
                    Toast.makeText(getApplicationContext(), "请填写新密码~", Toast.LENGTH_SHORT)
                            .show();
                } else if (StringUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(getApplicationContext(), "请填写确认密码~", Toast.LENGTH_SHORT)
                            .show();
                } else if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(getApplicationContext(), "确认密码不一致~", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Only MD5 hashes of the old and new passwords are passed on; the confirmation
                    // field is used only for the comparison above.
                    changePassword(user.getId(), Md5Util.md5(oldPassword), Md5Util.md5(newPassword));
                }
            }
        });

        // These views are looked up after the save listener is set. That works because the
        // listener reads them only when tapped.
        oldPasswordInput = (EditText) findViewById(R.id.psd_old);
        newPasswordInput = (EditText) findViewById(R.id.psd_new);
        confirmPasswordInput = (EditText) findViewById(R.id.psd_new_confirm);
    }

    private void initHandler() {
        // The Handler is created on the main thread during onCreate, so handleMessage runs there
        // and can touch views and call finish.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message closes the progress dialog first, including messages whose what
                // value matches no case.
                progressDialog.dismiss();
                switch (msg.what) {
                    // A what of 0 means the request failed. A what of 1 carries the result in
                    // arg1: a positive value means the password was changed, and 0 or less means
                    // the old password was rejected.
                    case 0:
                        Toast.makeText(getApplicationContext(), "请求失败~", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 1:
                        if (msg.arg1 > 0) {
                            Toast.makeText(getApplicationContext(), "修改成功~", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "旧密码不正确~", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void loadUser() {
        user = UserStatsDao.getInstance().getUser();
        if (user == null || StringUtils.isEmpty(user.getId())) {
            return;
        }
    }

    private void changePassword(final String userId, final String oldPassword, final String newPassword) {
        // The message is set on each call, and show is skipped when the dialog is already visible.
        progressDialog.setMessage("数据处理中...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The account call runs off the main thread, and its result comes back only through
        // handler.
        new Thread() {
            public void run() {
                AccountService.getInstance().checkStatus(handler, userId, oldPassword, newPassword);
            }
        }.start();
    }

}
