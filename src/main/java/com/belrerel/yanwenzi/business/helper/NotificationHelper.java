/*
 * Posts and removes an ongoing status-bar notification that opens FastActivity when tapped, using
 * one NotificationManager obtained at construction. showNotification first cancels the
 * notifications with ids 1 and 154, then posts under NOTIFICATION_ID. Calling it again therefore
 * replaces the same notification instead of adding another.
 */
package com.belrerel.yanwenzi.business.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.FastActivity;

/**
 * 顶部通知栏（通知）
 */
public class NotificationHelper {
    public Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager notificationManager;
    public final int NOTIFICATION_ID = 9384;

    @SuppressWarnings("deprecation")
    public void showNotification() {
        notificationManager.cancel(1);
        notificationManager.cancel(154);
        Intent intent = new Intent(context, FastActivity.class);
        // With request code 0 and flags 0, repeated calls reuse a matching PendingIntent for the
        // same intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle("喵呜颜文字表情");
        builder.setContentText("聊天时，点击这里可直接调用~");
        builder.setSmallIcon(R.drawable.attention_icon);
        builder.setWhen(System.currentTimeMillis());
        //设置为常驻通知，不可被移除
        builder.setOngoing(true);
        builder.setContentIntent(contentIntent);
        // getNotification is the deprecated name for build, which is why the method carries the
        // suppression.
        Notification notification = builder.getNotification();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 取消通知
     */
    public void cancelNotification()
    {
        notificationManager.cancel(NOTIFICATION_ID);
    }

}
