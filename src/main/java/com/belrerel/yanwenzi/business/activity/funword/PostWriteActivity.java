/*
 * Lets a logged-in user write a text post with an optional tag for one channel, then submits it
 * off the UI thread. onCreate builds the views, wires the clicks, creates the result Handler and
 * reads the channel id from the launching Intent. A send click checks the content, and submitPost
 * shows a blocking progress dialog and passes the handler to PostApi on a worker thread. The
 * handler's message code then picks success (broadcast and close), failure, or a network-error
 * toast.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;
import com.belrerel.yanwenzi.business.service.PostApi;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class PostWriteActivity extends BaseActivity2 implements View.OnClickListener {

	private RelativeLayout topBar;
	private LinearLayout backLayout;
	private TextView sendButton;
	private EditText contentEdit;
	private EditText tagEdit;
	private Handler handler;
	private ProgressDialog progressDialog;

	/**
	 * Channel the post is sent to. It stays 0 when the launching Intent has no "channelid" extra,
	 * and that 0 is sent unchanged.
	 */
	private int channelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fun_details_write);
		initViews();
		setListeners();
		initHandler();
		loadChannel();
	}

	private void initViews() {
		progressDialog = new ProgressDialog(PostWriteActivity.this);
		// Not cancelable, so the user cannot dismiss it while a submission is running. Only the
		// handler's dismiss closes it.
		progressDialog.setCancelable(false);

		topBar = (RelativeLayout) findViewById(R.id.write_top_bar);
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());

		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton
				.setBackgroundResource(ThemeHelper.getButtonBackground());

		contentEdit = (EditText) findViewById(R.id.post_content);
		contentEdit.setHint("(ノ*゜▽゜*)看这里：\n1.该频道里只能发布和主题有关的话题；\n2.交流、分享、吐槽、求助、寻找志同道合的小伙伴？？统统可以！！");
		tagEdit = (EditText) findViewById(R.id.post_tag);
	}

	private void setListeners() {
		backLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_send:
			// Content and tag are trimmed, so content made only of whitespace counts as empty and
			// is rejected below.
			String content = contentEdit.getText().toString().trim();
			String tag = tagEdit.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "请填写内容~", Toast.LENGTH_SHORT).show();
			} else {
				String userId = LoginHelper.getCurrentUserId();
				// With no current user id the click does nothing at all and shows no message.
				if (!StringUtils.isEmpty(userId)) {
					submitPost(userId, channelId, content, tag);
				}
			}
			break;
		default:
			break;
		}
	}

	private void loadChannel() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("channelid")) {
			channelId = bundle.getInt("channelid");
		}
	}

	private void initHandler() {
		// Created on the UI thread in onCreate, so messages that PostApi posts from the worker
		// thread are handled on the UI thread, where the dialog and views can be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first for every code, unknown ones included, so the dialog never stays
				// up once any reply arrives.
				progressDialog.dismiss();
				switch (msg.what) {
				// Code 1 is treated as success: toast, analytics event, list-refresh broadcast,
				// then the screen closes.
				case 1:
					Toast.makeText(getApplicationContext(), "发布成功~",
							Toast.LENGTH_LONG).show();
					MobclickAgent.onEvent(PostWriteActivity.this, "c_post_send");
					Intent updateList = new Intent();
					// Any receiver registered for the action "updatepostlistflag" gets this. It is
					// sent before finish() so it still goes out as the screen closes.
					updateList.setAction("updatepostlistflag");
					sendBroadcast(updateList);
					finish();
					break;
				case 0:
					Toast.makeText(getApplicationContext(), "发布失败~",
							Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(getApplicationContext(), R.string.network_fail,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	private void submitPost(final String userId, final int channelId,
			final String content, final String tag) {
		progressDialog.setMessage("投稿提交中...");
		progressDialog.show();
		// The network call runs on a plain thread. Its outcome comes back only through handler
		// messages, never as a return value.
		new Thread() {
			public void run() {
				PostApi.getInstance().submitPost(handler, userId, channelId, content, tag);
			};
		}.start();
	}
}
