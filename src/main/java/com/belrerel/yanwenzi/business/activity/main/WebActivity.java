/*
 * Shows a web page in a WebView, loading the address passed in the "web_loading_url" extra, and
 * mirrors the page's load progress and title into the header. onCreate binds the views, configures
 * the WebView and its two clients, and wires the back icon and the check button before it starts
 * the load. The back key and the back icon both go through onBackPressed, which walks the page
 * history before the screen closes. The check button posts a VipCheckEvent on RxBus and then
 * closes the screen.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.common.event.VipCheckEvent;
import com.belrerel.yanwenzi.common.util.RxBus;

/**
 * 网页：加载 web_loading_url，显示加载进度和网页标题
 */
public class WebActivity extends BaseActivity {
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_check)
    TextView mTvCheck;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_back)
    ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Binding has to follow setContentView, because the BindView fields are looked up in the
        // inflated layout and would stay null before it.
        ButterKnife.bind(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView, which is what gives
        // canGoBack and goBack a history to walk.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is shown only while loading is unfinished, e.g. 40 shows it at 40%, and
                // 100 hides it.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTvTitle.setText(title);
            }
        });
        // 下载交给能打开该地址的应用
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 充值页面完成后，通知开通会员页面重新查询会员状态
        mTvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxBus.getInstance().post(new VipCheckEvent());
                finish();
            }
        });

        // Loading starts last, after both clients are attached, so the first progress and title
        // callbacks already reach the header.
        webView.loadUrl(getIntent().getStringExtra("web_loading_url"));
    }

    /**
     * Steps back one page while the WebView has history; only with no earlier page does the screen
     * finish, and the back icon shares this path.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
