/*
 * Collects feedback text and submits it in the background when the menu item with id 1 is chosen.
 * That item is added in code after the menu resource is inflated. Selecting it starts a thread
 * that hands the text and the handler to AdRequester.submitFeedback. Results come back on the
 * handler, which clears the field on success and shows a toast for success, failure or a network
 * error.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.feedback.AdRequester;
import com.belrerel.yanwenzi.common.util.PrefUtil;
import com.belrerel.yanwenzi.common.util.StringUtil;

public class FeedbackActivity extends FragmentActivity {

	private EditText contentEditText;

	AdRequester feedbackService = AdRequester.getInstance();

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		ColorDrawable colorDrawable = new ColorDrawable(
				getResources().getColor(R.color.action_bar_bg));
		initViews();
		initHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadThemeColor();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feedback, menu);
		menu.add(0, 1, 0, "发送");
		return  true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the screen; both checks then fall through to the default
		// handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		if (item.getItemId() == 1) {
			// Whitespace-only text is not sent. The text that is sent is prefixed with "from
			// miaowu:" and is not trimmed.
			if (!StringUtil.isEmpty(contentEditText.getText().toString().trim())) {
				sendFeedback(handler, "from miaowu:"
						+ contentEditText.getText().toString());
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		contentEditText = (EditText) findViewById(R.id.feedback_content);
		contentEditText.setFocusable(true);
		contentEditText.setFocusableInTouchMode(true);
	}

	private void initHandler() {
		// A Handler built without a Looper binds to the thread running onCreate, the main thread,
		// so its callbacks may update the EditText and show toasts.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// what 1 means success, 0 failure and -1 a network error; other codes are ignored.
				case 1:
					contentEditText.setText("");
					Toast.makeText(getApplicationContext(),
							R.string.feedback_success_txt, Toast.LENGTH_SHORT)
							.show();
					break;
				case 0:
					Toast.makeText(getApplicationContext(),
							R.string.feedback_failure_txt, Toast.LENGTH_SHORT)
							.show();
					break;
				case -1:
					Toast.makeText(getApplicationContext(),
							R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};
	}

	private void sendFeedback(final Handler handler, final String content) {
		// Each send runs on its own new thread, so the submission stays off the main thread.
		new Thread() {
			public void run() {
				feedbackService.submitFeedback(handler, content);
			};
		}.start();
	}

	private void loadThemeColor() {
		 int themeColor = PrefUtil.getInt(getApplicationContext(),
				 "themecolor", -6563947);
	}

}
