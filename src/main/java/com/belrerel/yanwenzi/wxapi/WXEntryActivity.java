package com.belrerel.yanwenzi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调响应类
 *
 */
public class WXEntryActivity extends WXCallbackActivity {

}
