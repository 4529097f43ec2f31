/*
 * Shows the logged-in user's messages in one list. initData reads the stored user, and
 * loadMessages shows the spinner and asks AccountService on a new thread for page 1. The service
 * replies to the handler, whose codes switch between the list, the loading layout and the no-data
 * text. Nothing is loaded when no user or user id is stored.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.adapter2.MessageAdapter;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.MessageModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity2{
	private RelativeLayout topBar;
	private LinearLayout backLayout,loadingLayout;
	private Handler handler;
	private ListView listView;
	private MessageAdapter adapter;
	private TextView noDataText;
	private ProgressBar loadingBar;
	private UserModel user = new UserModel();
	
	private List<MessageModel> messages = new ArrayList<MessageModel>();
	/**
	 * Only page 1 of this size is ever requested here.
	 */
	private final int pageSize=50;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.message);
		initViews();
		initHandler();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initViews() {
		int themeColor = PreferenceUtil.getInt(this,"themecolor", -6563947);
		topBar = (RelativeLayout) this.findViewById(R.id.message_topbar);
		topBar.setBackgroundColor(themeColor);
		backLayout = (LinearLayout) this.findViewById(R.id.layout_back);
		
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
		
		loadingLayout = (LinearLayout) this.findViewById(R.id.message_loding_bg);
		loadingBar = (ProgressBar) this.findViewById(R.id.message_loading);
		noDataText = (TextView) this.findViewById(R.id.message_nodata);
		noDataText.setTextColor(themeColor);
		listView = (ListView) this.findViewById(R.id.lv_message);
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);
	}
	private void initHandler() {
		// Built on the UI thread, so replies from the worker thread are handled where views can be
		// changed.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:{
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					// A failure shows the toast, then reuses the empty-state layout by queueing
					// code 0 to this same handler.
					handler.sendEmptyMessage(0);
					break;
				}
				case 1:{
					// The list is replaced, not appended, and the list view is shown even when the
					// result is empty.
					List<MessageModel> list=(List<MessageModel>)msg.obj;
					messages.clear();
					messages.addAll(list);
					adapter.notifyDataSetChanged();
					
					listView.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					loadingBar.setVisibility(View.GONE);
					noDataText.setVisibility(View.GONE);
					break;
				}
				case 0:{
					listView.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					break;
				}
				default:
					break;
				}
			}
		};
	}
	private void initData() {
		user=UserStatsDao.getInstance().getUser();
		// Without a stored user id nothing is requested, and the views keep their layout defaults.
		if(user!=null&&!StringUtils.isEmpty(user.getId())){
			loadMessages(user.getId(), pageSize, 1);
		}
	}
	private void loadMessages(final String userId,final int size,final int page){
		// Shows the spinner inside the loading layout until the handler picks one of the final
		// states.
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
		
		Thread thread=new Thread(){
			@Override
			public void run() {
				AccountService.getInstance().loadMessages(handler, userId, size, page);
			}
			
		};
		thread.start();
	}
}
