/*
 * Shows a web page in a WebView under a top bar colored from ThemeHelper. The URL and title come
 * from the url and title extras of the starting intent. Each page load opens a cancelable progress
 * dialog that closes when the page finishes. Downloads are handed to another app through a view
 * intent, and Back walks the web history before closing the screen.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.helper.ThemeHelper;

public class BoxWebActivity extends Activity {
	private LinearLayout backLayout;
	private RelativeLayout topBar;
	private TextView titleView;
	private WebView webView;
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.box_web);
		
		// initViews must run first, because loadExtras writes into webView and titleView, which
		// stay null until initViews finds them.
		initViews();
		loadExtras();
	}

	private void initViews() {
		topBar = (RelativeLayout)findViewById(R.id.details_top_bar);
		topBar.setBackgroundColor(ThemeHelper.getThemeColor());
		
		backLayout = (LinearLayout)findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleView = (TextView)findViewById(R.id.back_title);
		
		webView = (WebView)findViewById(R.id.box_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
        // Serves cached content when it is present and goes to the network only otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Caps the application cache at 1024 * 1024 * 8 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setSupportZoom(true);//支持缩放
        webView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Clears the cache, disk files included, after the settings are applied, so each creation
        // of this screen starts with an empty cache.
        webView.clearCache(true);
        
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgress("正在加载中, 请稍候...", true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	dismissProgress();
                super.onPageFinished(view, url);
            }
		});
		
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Nothing is downloaded here. The URL goes out as an ACTION_VIEW intent so that
				// another app on the device handles it.
				Uri uri = Uri.parse(url); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent);
				
			}
		});
	}
	
	private void loadExtras() {
		Bundle intentBundle = getIntent().getExtras();
		// Missing extras or keys leave the WebView empty and the title as the layout sets it.
		if (intentBundle != null) {
			if (intentBundle.containsKey("url"))
			{
				String url = intentBundle.getString("url");
				webView.loadUrl(url);
			}
			if (intentBundle.containsKey("title")) 
			{
				String title = intentBundle.getString("title");
			    titleView.setText(title);
			}
		}
	}
	
	private void showProgress(final String message, final boolean cancelable) {
        // Closing any earlier dialog first keeps at most one progress dialog referenced when page
        // loads start back to back.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    private void dismissProgress() {
        // The field is cleared only when a showing dialog is dismissed. A dialog the user
        // cancelled stays referenced until the next showProgress replaces it.
        if (progressDialog != null && progressDialog.isShowing() && !progressDialog.getContext().isRestricted()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override
    public void onBackPressed() {
    	if (webView != null && webView.canGoBack())
    	{
    		webView.goBack();
    	}
    	else 
    	{
    		finish();
    	}
    }
}
