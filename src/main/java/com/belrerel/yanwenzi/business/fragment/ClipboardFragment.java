package com.belrerel.yanwenzi.business.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.belrerel.yanwenzi.api2.ExpressionApi;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.common.application.MyApplication;

/**
 * Base of the main screen's list fragments: it holds the clipboard, the local expression store and
 * the expression API, as BaseActivity2 does for activities.
 */
public class ClipboardFragment extends Fragment {

	public static ExpressionApi expressionApi = ExpressionApi.getInstance();

	protected ExpressionDatabase localStore = ExpressionDatabase.getInstance();

	protected ClipboardManager clipboardManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clipboardManager = (ClipboardManager) MyApplication.getInstance().getSystemService(
				Context.CLIPBOARD_SERVICE);
	}

	public void copyToClipboard(Context context, String copy) {
		clipboardManager.setText(copy);
		Toast.makeText(context, "已复制到剪贴板:" + copy, Toast.LENGTH_SHORT).show();
	}
}
