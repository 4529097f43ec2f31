/*
 * Shows a small list dialog for one funword with two actions, collect or uncollect and report. The
 * labels come from the local database state when the dialog is built. The static flags record that
 * state, and the click listener reads them later to decide between collecting and cancelling and
 * whether reporting is still allowed. Collect and cancel update the local collection first, then
 * sync the change to the server on a background thread when a user id is present.
 */
package com.belrerel.yanwenzi.business.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.CollectAdapter;
import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.DensityUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FunwordCollectDialog {

	/**
	 * These are static, so every instance shares them; each showCollectDialog resets them, and the
	 * listener of an older dialog sees the values of the most recently built one.
	 */
	private static int collectedFlag = 0;
	private static int reportedFlag = 0;
	private static Dialog collectDialog;

	public FunwordCollectDialog(Activity mContext) {}

	public void showCollectDialog(final Activity context, final FunwordModel funword){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_collect, null);
		ListView listView = (ListView) v.findViewById(R.id.dialog_collect_item);
		
		ColorDrawable cd = new ColorDrawable(ThemeHelper.getThemeColor());
		listView.setDivider(cd);
		listView.setDividerHeight(DensityUtil.dip2px(MyApplication.getInstance(), 1f));
		
		List<String> listData = new ArrayList<String>();
		// Index 0 is the collect action and index 1 the report action; the checks below replace
		// these labels in place, so this order must match the positions handled in the click
		// switch.
		String[] data = new String[]{"收藏","举报"};

		for(int i=0; i<data.length; i++){
			listData.add(data[i]);
		}
		collectedFlag = 0;
		reportedFlag = 0;
		if(FunwordDao.getInstance().isCollected(funword.getId())){
			listData.set(0,"取消收藏");
			collectedFlag = 1;
		}
		// Integer.parseInt throws NumberFormatException for a non-numeric id, so funword ids here
		// must be integer strings.
		if(ChannelPostDao.getInstance().hasReport(Integer.parseInt(funword.getId()),0)){
			listData.set(1,"已举报");
			reportedFlag = 1;
		}

		listView.setAdapter(new CollectAdapter(context, listData));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					if(collectedFlag ==0) {
						collectFunword(context, funword);
					}else {
						cancelCollect(context, funword.getId());
						// After a cancel, a broadcast with action "deletefuncollectaction" and the
						// id under "funid" tells receivers which item left the collection.
						Intent intent = new Intent();
						intent.setAction("deletefuncollectaction");
						intent.putExtra("funid", funword.getId());
						context.sendBroadcast(intent);
					}
					break;
				case 1:
					// Reporting needs both no earlier report and a logged-in user; otherwise the
					// click only closes the dialog. The server call runs on a new thread while the
					// local report record is written at once, so the item shows as reported even
					// before the request finishes.
					if(reportedFlag == 0 && LoginHelper.checkLogin(context, true)){
						new Thread() {
							@Override
							public void run() {
								FunwordService.getInstance().reportFunword(LoginHelper.getCurrentUserId(),funword.getId(),"暂无内容");
							}
						}.start();
						Toast.makeText(context, R.string.report, Toast.LENGTH_SHORT).show();
						ChannelPostDao.getInstance().insertReport(Integer.parseInt(funword.getId()), 0);
					}
					break;
				default:
					break;
				}
				collectDialog.dismiss();
			} 
		});

		builder.setView(v);
		collectDialog = builder.create();
		if(!collectDialog.isShowing()){
			collectDialog.show();	
		}
		// The 220 dp width is converted to pixels for the device density and applied to the dialog
		// window after show.
		WindowManager.LayoutParams params = collectDialog.getWindow().getAttributes();  
		params.width = DensityUtil.dip2px(context, 220);  
		collectDialog.getWindow().setAttributes(params);
	}

	public static void collectFunword(Context context,final FunwordModel model){

		FunwordDao.getInstance().insertCollection(model);
		Toast.makeText(context,R.string.fun_collect, Toast.LENGTH_SHORT).show();
		final String userId = LoginHelper.getCurrentUserId();
		// Without a current user id the change stays local only.
		if(!StringUtils.isEmpty(userId)){
			new Thread(){
				public void run() {
					FunwordService.getInstance().collectFunword(userId, model.getId());
				}
			}.start();
		}
	}

	public static void cancelCollect(Context context,final String funwordId){

		FunwordDao.getInstance().removeCollection(funwordId);
		Toast.makeText(context, R.string.fun_collect_cancel, Toast.LENGTH_SHORT).show();
		final String userId = LoginHelper.getCurrentUserId();
		if(!StringUtils.isEmpty(userId)){
			new Thread(){
				public void run() {
					FunwordService.getInstance().uncollectFunword(userId, funwordId);
				}
			}.start();
		}
	}
}
