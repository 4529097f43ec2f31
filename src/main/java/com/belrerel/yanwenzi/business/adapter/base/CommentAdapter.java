/*
 * Shows comment-reply results and sends item actions to FunwordService away from the main thread.
 * The collection-removal, share-count, like and unlike calls each start a new thread on every call
 * and pass no result back to the caller. setupHandler must run before any message is sent to
 * handler; it binds the given Context. One message code shows a failure toast; the other logs an
 * analytics event, shows a success toast and broadcasts the "commentupdateflag" action so that
 * receivers can refresh.
 */
package com.belrerel.yanwenzi.business.adapter.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belrerel.yanwenzi.business.service.FunwordService;
import com.umeng.analytics.MobclickAgent;

public abstract class CommentAdapter extends BaseAdapter{
	
	public final String shareTitle = "喵呜颜文字分享";
	private String shareUrlPrefix = "http://share.example/api/sharePage.do?contribution_id=";
	
	private Handler handler; 
	
	/**
	 * Fire-and-forget: the caller returns at once, and nothing here reports whether the service
	 * call succeeded.
	 */
	public void deleteCollection(final String userId,final String id){
		new Thread(){
			public void run(){
				FunwordService.getInstance().uncollectFunword(userId, id);
			}
		}.start();
	}
	
	public void countShare(final String id){
		new Thread(){
			@Override
			public void run() {
				FunwordService.getInstance().countFunwordShare(id);
			}
		}.start();
		
	}
	
	public void likeItem(final String id){
		new Thread(){
			@Override
			public void run() {
				FunwordService.getInstance().likeFunword(id);
			}
		}.start();
	}
	
	public void unlikeItem(final String id){
		new Thread(){
			@Override
			public void run() {
				FunwordService.getInstance().unlikeFunword(id);
			}
		}.start();
	}
	
	public void setupHandler(final Context context){
		// A Handler built with no Looper binds to the looper of the calling thread, so
		// setupHandler must run on the UI thread for the toasts to be shown there.
		handler = new Handler() {
			 @Override
			public void handleMessage(Message msg) {
				 switch (msg.what) {
				 // Message codes are matched as raw numbers, and any other code is ignored.
				 case 65794: 
					 Toast.makeText(context, "回复失败，请重试~", Toast.LENGTH_SHORT).show();
					 break;
				 case 65795:
					 MobclickAgent.onEvent(context, "f_comment");	
					 Toast.makeText(context, "回复成功~", Toast.LENGTH_SHORT).show();
					 // Sent after the success toast so that receivers of "commentupdateflag"
					 // reload after the reply has gone through.
					 Intent intent = new Intent();
					 intent.setAction("commentupdateflag");
					 context.sendBroadcast(intent);
					 break;
				 }
			 }
		 };
	}
	
	
}
