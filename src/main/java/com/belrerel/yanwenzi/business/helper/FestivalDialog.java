/*
 * Shows a festival dialog at most once per festival id. showFestivalIfNew compares the model's
 * festival id with the one stored in preferences. When the dialog is due, showFestivalDialog
 * builds and shows it with themed colors. The model's id is then saved, so the same festival stays
 * hidden until the model carries a different id.
 */
package com.belrerel.yanwenzi.business.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.AdWallModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

public class FestivalDialog {
	
	private Activity activity;
	private Dialog festivalDialog;
	
	public FestivalDialog(Activity activity) {
		this.activity = activity;
	}

	public void showFestivalIfNew(AdWallModel model) {

		// Only a status of 1 enables the dialog; any other value leaves the stored id untouched.
		if(model.getFestivalStatus() == 1){
			String festivalId = PreferenceUtil.getString(MyApplication.getInstance(), "festivalid");
			// An empty stored id means no festival has been shown yet, so the dialog appears
			// without any comparison.
			if(StringUtils.isEmpty(festivalId)){
				showFestivalDialog(activity, model.getFestivalContent(),model.getFestivalSubmit());
				PreferenceUtil.putString(MyApplication.getInstance(), "festivalid",model.getFestivalId());
			}else{
				if(!model.getFestivalId().equals(festivalId)){
					showFestivalDialog(activity, model.getFestivalContent(),model.getFestivalSubmit());
					PreferenceUtil.putString(MyApplication.getInstance(), "festivalid",model.getFestivalId());
				}
			}
		}
	}
	
	public void showFestivalDialog(final Activity activity, String content, String submit){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View v = LayoutInflater.from(activity).inflate(R.layout.festivaldialog, null);
		TextView contentTextView = (TextView) v.findViewById(R.id.common_content_txt);
		TextView submitTextView = (TextView) v.findViewById(R.id.common_btn_txt);
		
		// Text color and button background follow the current ThemeHelper theme.
		contentTextView.setTextColor(ThemeHelper.getThemeColor());
		submitTextView.setBackgroundResource(ThemeHelper.getButtonBackground());
		
		contentTextView.setText(content);
		submitTextView.setText(submit);
		
		submitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// festivalDialog is assigned below before show, so it is set by the time this
				// click can happen.
				festivalDialog.dismiss();
			}
		});
		builder.setView(v);
		festivalDialog = builder.create();
		if(!festivalDialog.isShowing()){
			festivalDialog.show();	
		}
	}
}
