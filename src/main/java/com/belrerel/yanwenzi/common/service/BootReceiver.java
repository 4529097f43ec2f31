/*
 * After the device finishes booting, and unless the "autostartflag" preference is non-zero, posts
 * an ongoing notification that opens FastActivity when tapped.
 */
package com.belrerel.yanwenzi.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.FastActivity;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

public class BootReceiver extends BroadcastReceiver {
    //通知栏任务管理
    public NotificationManager notificationManager;

    /**
     * A fixed id means that posting again replaces this notification instead of adding a second
     * one.
     */
    public final int notificationId = 9384;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            //是否开机自启
            int autoStartFlag = PreferenceUtil.getInt(context, "autostartflag", 0);
            // A default of 0 means the notification appears when the preference has never been
            // set.
            if (autoStartFlag == 0) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //设置常驻通知栏显示的内容
                PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, FastActivity.class), 0);
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentTitle("喵呜颜文字表情");
                builder.setContentText("聊天时，点击这里可直接调用~");
                builder.setSmallIcon(R.drawable.attention_icon);
                builder.setWhen(System.currentTimeMillis());
                // Ongoing, so the notification cannot be swiped away and stays until it is
                // cancelled in code.
                builder.setOngoing(true);
                builder.setContentIntent(pi);

                Notification notification = builder.getNotification();
                notificationManager.notify(notificationId, notification);
            }
        }
    }
}
