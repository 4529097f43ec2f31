/*
 * Shows the about screen: it fills in the version and contact text, makes the back bar close the
 * screen, and colors the text and top bar from the saved theme color each time the screen resumes.
 * Tapping the icon quickly several times shows a toast with the version name, channel and device
 * model.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.DeviceInfo;
import com.belrerel.yanwenzi.business.AppUtils2;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity2 {
	private LinearLayout backLayout;
	private RelativeLayout topBar;
	private TextView contentView;
	private TextView contentView2;
	private TextView versionView;
	private TextView appNameView;
	private ImageView iconImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so a theme color changed on another screen shows when the
		// user comes back. It needs initViews to have filled the view fields first.
		applyThemeColor();
	}
	
	/**
	 * 获取版本名称
	 */
	private String getVersionName(){
		// Reads versionName for this app's own package from the package manager. Any exception
		// leaves it null, and string concatenation in the icon toast then prints null.
		String verName=null;
		 try {
			String packageName=this.getPackageName();
			verName=this.getPackageManager().getPackageInfo(packageName, 0).versionName;
			int  verCode=this.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			verName=null;
		}
		 
		 return verName;
	}
    

	private void initViews(){
		topBar = (RelativeLayout)findViewById(R.id.about_top_bar);
        backLayout = (LinearLayout)findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		appNameView = (TextView)findViewById(R.id.about_appname);
		
		versionView = (TextView)findViewById(R.id.about_appversion);
		contentView = (TextView)findViewById(R.id.about_content);	
		contentView2 = (TextView)findViewById(R.id.about_content2); 
		iconImage=(ImageView) findViewById(R.id.iv_iconM);
		
		// 快速连续点击图标时显示版本、渠道和机型信息
		iconImage.setOnClickListener(new View.OnClickListener()
		{
			   // The counter lives in the anonymous listener, so it lasts across taps. Trace: tap
			   // 1 sets it to 1. Taps 2 and 3, each under 1500 ms after the one before, raise it
			   // to 3. Tap 4 finds 3, shows the toast and resets to 0, then falls into the zero
			   // branch and counts as tap 1 of a new run.
			   int 		   clickCount=0;
			   Long lastClickTime=null;
			public void onClick(View v) 
			{
				Log.e("titleclick", "我的 被点击");
				if(clickCount==3)
				{
					Toast.makeText(AboutActivity.this, getVersionName()+" "+AppUtils2.getChannel(AboutActivity.this)+"  "+DeviceInfo.model, Toast.LENGTH_SHORT).show();
					
					clickCount=0;
					lastClickTime=System.currentTimeMillis();
				}
				
				
				
				if(clickCount==0)
				{
					clickCount++;
					lastClickTime=System.currentTimeMillis();
					
					return ;
				}
				
				if((System.currentTimeMillis()-lastClickTime)<1500)
				{
					clickCount++;
					
				}
				else
				{
					// A gap of 1500 ms or more drops the run, and the next tap starts over at 1
					// through the zero branch.
					clickCount=0;
				}
				
				lastClickTime=System.currentTimeMillis();
			}
		});
		
		contentView2.setText("欢迎关注\n"+"官方微博新浪&腾讯：示例账号"+ "\n"+"官方QQ群：123456789");
		versionView.setText("V"+MyApplication.getInstance().getVersionName());
	}
	
	/**
	 * 应用主题颜色
	 */
	private void applyThemeColor()
	{

		// Falls back to a fixed default color int when no themecolor preference is stored.
		int theme = PreferenceUtil.getInt(getApplicationContext(), "themecolor", -6563947);
		appNameView.setTextColor(theme);
		versionView.setTextColor(theme);
		contentView.setTextColor(theme);
		contentView2.setTextColor(theme);
		topBar.setBackgroundColor(theme);
	}
}
