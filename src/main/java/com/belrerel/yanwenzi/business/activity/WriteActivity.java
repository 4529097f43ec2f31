/*
 * Compose screen for a new post: the typed text is trimmed and passed, with a fixed title, to a
 * SubmitPostThread while a non-cancellable progress dialog shows. The handler dismisses that
 * dialog on any message, closes the screen on the success code and leaves the text in place on the
 * failure code; both codes are CommentActivity's.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.manager.UserManager;
import com.belrerel.yanwenzi.business.model.UserInfo;
import com.belrerel.yanwenzi.common.util.PrefHelper;

public class WriteActivity extends BaseActivity {

	private RelativeLayout topBar;
	private LinearLayout backLayout;
	private TextView sendButton;
	ProgressDialog progressDialog;
	
	EditText contentEdit;
	UserInfo user; 
	
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write);
		initViews();
		initHandler();
		loadUser();
	}
	
	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		topBar = (RelativeLayout) findViewById(R.id.write_top_bar);
		// Same preference key and fallback literal as the profile screen, read once at creation.
		topBar.setBackgroundColor(PrefHelper.getInt(getApplicationContext(), "themecolor", Integer.valueOf(-12274792)));
		backLayout = (LinearLayout) findViewById(R.id.write_layout_back);
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		contentEdit = (EditText) findViewById(R.id.write_content);
		contentEdit.setHint("可将平常碰见的搞siao的段子，配上颜文字表情，编辑成颜文字小段子喔>v<");
		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton.setBackgroundResource(com.belrerel.yanwenzi.common.util.ThemeHelper.getButtonBackground());
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String content = contentEdit.getText().toString().trim();
				// The content is only trimmed here, with no check for empty text; the title is
				// always this fixed string.
				submitPost(content, "no title");
			}
		});
	}
	
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				switch(msg.what) {
				// Uses CommentActivity's post-result codes, so both screens depend on the same
				// values.
				case CommentActivity.MSG_SUBMIT_POST_SUCCEED:
					finish();
					break;
				case CommentActivity.MSG_SUBMIT_POST_FAILED:
					break;
				}
			};
		};
	}
	
	private void loadUser() {
		user = UserManager.getInstance().getCurrentUser();
	}
	
	private void submitPost(final String content, final String title) {
		progressDialog.setMessage("投稿提交中...");
		if(!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Runs on its own thread with this activity passed in; the handler's codes are what close
		// the dialog.
		new SubmitPostThread(this, content, title).start();
	}
	
}
