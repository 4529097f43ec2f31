/*
 * Collects free-text feedback. The action bar gets an up button and a send item with id 1.
 * Choosing send with non-blank input adds a prefix and hands the text, with submitHandler, to a
 * background thread. onResume recolours the action bar from the stored theme colour.
 */
package com.belrerel.yanwenzi.business.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.manager.FeedbackManager;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;

public class FeedbackActivity extends FragmentActivity {

	FeedbackManager feedbackManager = FeedbackManager.getInstance();

	EditText feedbackInput;

	// 发送异步处理
	Handler submitHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);

		// getActionBar is used directly, so this screen expects a theme that provides an action
		// bar.
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setTitle("意见反馈");
		ColorDrawable cd = new ColorDrawable(this.getResources().getColor(R.color.action_bar_bg));
		this.getActionBar().setBackgroundDrawable(cd);
		this.getActionBar().setIcon(R.drawable.icon);

		initInput();
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 应用主题
		applyTheme();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		// Id 1 is the value onOptionsItemSelected checks for sending; the item sits in the bar
		// when there is room.
		menu.add(0, 1, 0, "发送").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// 返回键
			finish();
		}
		if (item.getItemId() == 1) {
			// 发送意见反馈
			if (!StringHelper.isEmpty(feedbackInput.getText().toString().trim())) {
				submitFeedback(submitHandler, "from miaowu:" + feedbackInput.getText().toString());
			}
		}
		// Both the home and the send branches still fall through to super.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化输入框
	 */
	private void initInput() {
		feedbackInput = (EditText) this.findViewById(R.id.feedback_content);

		// 允许输入框获取焦点
		feedbackInput.setFocusable(true);
		feedbackInput.setFocusableInTouchMode(true);
	}

	/**
	 * 初始化异步
	 */
	private void initHandler() {
		// The handler is created in onCreate, before any menu item can be chosen, so
		// submitFeedback always gets a non-null handler.
		submitHandler = new FeedbackHandler(this);
	}

	/**
	 * 发送意见反馈
	 */
	private void submitFeedback(Handler handler, String content) {

		new FeedbackSendThread(this, handler, content).start();
	}

	/**
	 * 应用主题色
	 */
	private void applyTheme() {
		int themeColor = PrefHelper.getInt(getApplicationContext(), "themecolor", -12274792);
		getActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
		// 重新切换标题显示，使操作栏刷新
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
	}
}
