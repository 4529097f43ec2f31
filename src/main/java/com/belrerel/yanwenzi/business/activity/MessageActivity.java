/*
 * Lists the current user's messages. loadData looks up the current user and, if the user id is not
 * empty, loadMessages shows the loading state and fetches page 1 of up to 50 messages on a worker
 * thread. The JSON reply comes back to the main-thread Handler as a what=0 message. There its
 * usermessages field is parsed with fastjson into ChatMessage objects and handed to the adapter.
 * The list, the loading background, the spinner and the no-data text form three display states:
 * list, empty and loading.
 */
package com.belrerel.yanwenzi.business.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter.MessageAdapter;
import com.belrerel.yanwenzi.business.data.DataManager;
import com.belrerel.yanwenzi.business.manager.UserManager;
import com.belrerel.yanwenzi.business.model.ChatMessage;
import com.belrerel.yanwenzi.business.model.UserInfo;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private RelativeLayout topBar;
	private LinearLayout backLayout;
	ProgressBar loadingBar;
	TextView noDataText;
	ListView listView;
	MessageAdapter adapter;

	Handler handler;
	List<ChatMessage> messages = new ArrayList<ChatMessage>();

	private UserInfo userInfo = new UserInfo();
	LinearLayout loadingBg;
	/**
	 * A fixed page size; loadData only ever asks for page 1.
	 */
	private final int pageSize = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		initViews();
		initHandler();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		int color = PrefHelper.getInt(MessageActivity.this, "themecolor", 0xff44b398);
		topBar = (RelativeLayout) findViewById(R.id.message_topbar);
		topBar.setBackgroundColor(color);

		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this button sets result 22. Leaving by the system back key returns the
				// default result instead.
				setResult(22);
				finish();
			}
		});
		loadingBg = (LinearLayout) findViewById(R.id.message_loding_bg);
		loadingBar = (ProgressBar) findViewById(R.id.message_loading);
		noDataText = (TextView) findViewById(R.id.message_nodata);
		noDataText.setTextColor(color);

		listView = (ListView) findViewById(R.id.lv_message);
		adapter = new MessageAdapter(MessageActivity.this, messages);
		listView.setAdapter(adapter);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					String json = (String) msg.obj;
					// An empty reply, an unparseable reply and an empty list all end in the same
					// no-data state, with the spinner hidden.
					if (!StringHelper.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String usermessages = jsonObject
									.getString("usermessages");
							// This reassigns the messages field to the parsed list, which is
							// null-checked below before use.
							messages = JSON.parseArray(usermessages,
									ChatMessage.class);
							// 1)listdata 2)nodata 3)loading
							if (messages == null || messages.size() == 0) {
								listView.setVisibility(View.GONE);
								loadingBg.setVisibility(View.VISIBLE);
								loadingBar.setVisibility(View.GONE);
								noDataText.setVisibility(View.VISIBLE);
							} else {
								listView.setVisibility(View.VISIBLE);
								adapter.setList(messages);
								adapter.notifyDataSetChanged();
								loadingBg.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							listView.setVisibility(View.GONE);
							loadingBg.setVisibility(View.VISIBLE);
							loadingBar.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setVisibility(View.GONE);
						loadingBg.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
						noDataText.setVisibility(View.VISIBLE);
					}

				}
			}
		};
	}

	private void loadData() {
		// 获取User信息
		userInfo = UserManager.getInstance().getCurrentUser();
		if (userInfo != null && !StringHelper.isEmpty(userInfo.getUserId())) {
			loadMessages(userInfo.getUserId(), pageSize, 1);
		}
	}

	private void loadMessages(String userId, int pageSize, int page) {
		// Switches to the loading state before the request, so the old list stays hidden until the
		// reply arrives.
		listView.setVisibility(View.GONE);
		loadingBg.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				DataManager dataManager = DataManager.getInstance();
				// userId, pageSize and page are captured by the anonymous thread, which the
				// parameters allow because none of them is reassigned.
				String json = dataManager.getUserMessage(userId, pageSize, page);

				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			};
		}.start();
	}

}
