/*
 * Tracks login state from the loginflag preference and the stored user, and reacts when the server
 * reports the account logged in elsewhere. The static helpers return the current user id and
 * decide whether a user may proceed, optionally sending them to LoginActivity. An instance sends
 * the user id and device id to AccountService on a worker thread and handles the reply on its
 * Handler. Message 65793 logs the user out locally, broadcasts loginoutaction and shows a dialog
 * offering to log in again.
 */
package com.belrerel.yanwenzi.business.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrerel.yanwenzi.business.activity.main.LoginActivity;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.common.util.DeviceInfo;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

/**
 * 登录助手类
 */
public class LoginHelper {
    public Context context;
    /**
     * Bound to the looper of the thread that constructs this helper. AccountService posts its
     * reply to this Handler.
     */
    private Handler handler;

    public LoginHelper(Context context) {
        this.context = context;
        setupHandler();
        deviceInfo = new DeviceInfo(context);
    }

    private void setupHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The flags are cleared before the stored user, so checkLogin reports logged
                    // out from this point on. Listeners are notified before the prompt appears.
                    case 65793:
                        //登陆标识置为0
                        PreferenceUtil.putInt(context, "loginflag", 0);
                        //adclose置为0
                        PreferenceUtil.putInt(context, "adclose", 0);
                        PreferenceUtil.putInt(context, "newshowadflag", 0);
                        //清除用户信息
                        UserStatsDao.getInstance().clearUser();
                        Intent intent = new Intent();
                        intent.setAction("loginoutaction");
                        context.sendBroadcast(intent);
                        //弹出异地登陆提示框
                        showLoginElsewhereDialog();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 上传用户信息
     */
    public void uploadUserInfo() {
        // Only a flagged login with a non-empty user id is checked. Otherwise nothing is sent and
        // the Handler never fires.
        int loginflag = PreferenceUtil.getInt(context, "loginflag", 0);
        if (loginflag == 1) {
            UserModel userModel = UserStatsDao.getInstance().getUser();
            if (userModel != null && !StringUtils.isEmpty(userModel.getId())) {
                final String userId = userModel.getId();
                final String deviceId = deviceInfo.getDeviceId().toString();
                new Thread() {
                    @Override
                    public void run() {
                        AccountService.getInstance().checkExists(handler, userId, deviceId);
                    }
                }.start();
            }
        }
    }

    /**
     * 获取当前登录用户Id
     *
     * @return 用户Id，未登录时为空字符串
     */
    public static String getCurrentUserId() {
        UserModel userModel = UserStatsDao.getInstance().getUser();
        if (userModel != null && !StringUtils.isEmpty(userModel.getId())) {
            return userModel.getId();
        }
        return "";
    }

    /**
     * 检查是否已登录
     *
     * @param needLogin 是否需要调回登录页面
     * @return 是否已登录
     */
    public static boolean checkLogin(Context context, boolean needLogin) {
        // Trace: a flag other than 1 returns false and redirects if asked. Flag 1 with no stored
        // user returns false without redirecting and leaves the flag. Flag 1 with an empty id
        // resets the flag to 0 and redirects if asked. Only flag 1 with a non-empty id returns
        // true.
        int loginflag = PreferenceUtil.getInt(context, "loginflag", 0);
        if (loginflag == 1) {
            UserModel userModel = UserStatsDao.getInstance().getUser();
            if (userModel != null) {
                if (StringUtils.isEmpty(userModel.getId())) {
                    //登陆标识置为0
                    PreferenceUtil.putInt(context, "loginflag", 0);
                    if (needLogin) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        Toast.makeText(context, "请先登录～", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    return true;
                }
            }
        } else {
            if (needLogin) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                Toast.makeText(context, "请先登录～", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * 弹出异地登录提示框
     */
    private void showLoginElsewhereDialog() {
        // Needs a context that can host a dialog window, such as an Activity. The positive button
        // opens LoginActivity and the negative one only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示:");
        builder.setMessage("该用户已在异地登录~");
        builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Set in the constructor and read by uploadUserInfo for the device id sent with the check.
     */
    DeviceInfo deviceInfo;
}
