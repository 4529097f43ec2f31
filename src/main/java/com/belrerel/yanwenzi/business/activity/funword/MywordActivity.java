/*
 * Lets the user edit a personal signature. The field is prefilled from the "myword" extra. Send
 * trims the text, rejects empty input with a toast, stores the text through UserStatsDao, uploads
 * it on a new thread through AccountService and closes the screen.
 */
package com.belrerel.yanwenzi.business.activity.funword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.BaseActivity2;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

/**
 * 签名
 *
 */
public class MywordActivity extends BaseActivity2 {
	private RelativeLayout topBar;
	private LinearLayout backLayout,sendLayout;
	private EditText editText;

	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_myword);
		initViews();
		initHandler();
		loadCurrentWord();
	}	

	/**
	 * 初始化控件
	 */
	private void initViews() {
		topBar = (RelativeLayout)findViewById(R.id.myword_top_bar);
		topBar.setBackgroundColor(PreferenceUtil.getInt(getApplicationContext(), "themecolor", -6563947));
		backLayout = (LinearLayout)findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		sendLayout = (LinearLayout)findViewById(R.id.layout_send);
		sendLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trimming means input made only of spaces counts as empty and triggers the toast.
				String myword = editText.getText().toString().trim();
				if(StringUtils.isEmpty(myword)){
					Toast.makeText(getApplicationContext(), "请填写个性签名", Toast.LENGTH_SHORT).show();
				}else{
					// If there is no stored user, or the user has no id, nothing is saved and the
					// screen stays open.
					UserModel user = UserStatsDao.getInstance().getUser();
					if(user!=null&&!StringUtils.isEmpty(user.getId())){
						UserStatsDao.getInstance().updateMyword(user.getId(), myword);
						uploadWord(user.getId(), myword);
						// finish runs right after the upload thread starts, so the screen closes
						// without waiting for the result.
						finish();
					}
				}
			}
		});
		editText = (EditText)findViewById(R.id.ed_myword);
	}
	
	/**
	 * 初始化Handler
	 */
	private void initHandler() {
		// handleMessage is empty, so replies from updateRecord have no visible effect.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
			}
		};
	}	
	
	/**
	 * 加载当前签名
	 */
	private void loadCurrentWord(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle.containsKey("myword")){
			String myword = bundle.getString("myword");
			// A signature equal to the default string leaves the field empty. Any other text is
			// shown with the cursor after its last character.
			if(myword.equals(getString(R.string.myword_default))){
				this.editText.setText("");
			}else{
				this.editText.setText(myword);
				this.editText.setSelection(myword.length());
			}
		}
	}
	
	/**
	 * 上传签名
	 * @param userId
	 * @param strWord
	 */
	private void uploadWord(final String userId, final String strWord) {
		new Thread() {
			public void run() {
				AccountService.getInstance().updateRecord(handler, userId, strWord);
			}
		}.start();
	}
}
