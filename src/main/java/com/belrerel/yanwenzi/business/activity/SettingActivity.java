/*
 * Drives the settings screen: four preference toggles, links to other screens, theme color
 * selection, social sharing, an ad-removal dialog with a payment request, and a manual expression
 * update. Each toggle mirrors an int preference in which 0 means on. onCreate builds the views and
 * handler first, because the receiver, theme drawing and drawable callback use them. A manual
 * expression update starts ExpressionUpdateService and then waits for "updateprogressaction"
 * broadcasts, which ProgressReceiver applies to the progress dialog until the value reaches 100.
 */
package com.belrerel.yanwenzi.business.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bx.pay.BXPay;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.common.cache.ad.AdCache;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.config.AppConstants;
import com.belrerel.yanwenzi.common.config.UmengConfig;
import com.belrerel.yanwenzi.common.service.ExpressionUpdateService;
import com.belrerel.yanwenzi.common.util.NetworkHelper;
import com.belrerel.yanwenzi.common.util.PrefHelper;
import com.belrerel.yanwenzi.common.util.StringHelper;
import com.belrerel.yanwenzi.common.util.ThemeHelper;
import com.belrerel.yanwenzi.config.server.ServerConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.Random;

public class SettingActivity extends BaseActivity {
	private LinearLayout backLayout;
	private LinearLayout gameLayout;
	private LinearLayout settingLayout;

	private LinearLayout feedbackLayout;
	private LinearLayout aboutLayout;

	private LinearLayout guideLayout;
	private LinearLayout updateExpressionLayout;

	private LinearLayout updateVersionLayout;
	private LinearLayout gameEnterLayout;
	private LinearLayout shareLayout;
	private LinearLayout colorLayout;
	private LinearLayout blackLayout;
	private LinearLayout closeAdLayout;
	private LinearLayout closeAdLine;
	private CheckBox hideCheckBox;
	private CheckBox notifyCheckBox;
	private CheckBox autoStartCheckBox;
	private CheckBox favoriteCheckBox;
	ImageView expressionUpdateDot;
	private ImageView versionUpdateDot;
	RelativeLayout topBar;
	TextView expressionUpdateText;
	Dialog dialog;
	Handler handler;
	
	UMSocialService shareService;
	BXPay payClient;
	WeiXinShareContent wxShareContent;
	CircleShareContent circleShareContent;
	
	private final String shareTitle = "喵呜颜文字分享";
	private final String shareContent = "哈哈，喵呜颜文字，发现这字符表情应用超萌超有趣啊喂~";
	/**
	 * Replaced in onCreate by the stored "shareurl" preference whenever that is not empty.
	 */
	private String shareUrl = "http://zhushou.360.cn/detail/index/soft_id/853892?recrefer=SE_D_喵呜颜文字";

	/**
	 * Layered drawable that applyThemeColor last built for the top bar; null until the first call,
	 * which therefore skips the cross-fade.
	 */
	private Drawable currentBackground = null;
	/**
	 * Overwritten in onCreate by the stored theme color before it is applied.
	 */
	private int savedThemeColor = -12274792;
	/**
	 * Used below API 17 to put theme drawables onto the top bar when they invalidate.
	 */
	private Drawable.Callback callback = new ThemeDrawableCallback();
	
	private ProgressReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initViews();
		initHandler();
		
		// The receiver is registered against this activity here and unregistered in onDestroy, so
		// the two calls must stay paired.
		receiver = new ProgressReceiver(this);
		receiver.registerAction("updateprogressaction");
		
		if(!StringHelper.isEmpty(PrefHelper.getString(getApplicationContext(), "shareurl"))) {
			shareUrl = PrefHelper.getString(getApplicationContext(), "shareurl");
		}
		initShareService();
		// Creates the WeChat content objects that configureWeixinShare and configureCircleShare
		// later fill, so those methods must not run before onCreate reaches this point.
		registerWeixinShare();
		registerQqSso();

		adCache = new AdCache(this, ServerConfig.baseUrl, true);
		
		savedThemeColor = PrefHelper.getInt(
				getApplicationContext(), "themecolor",
				-12274792);
		// Needs topBar from initViews and handler from initHandler; it also writes the color back
		// to preferences.
		applyThemeColor(savedThemeColor);
		
		// A stored flag of 1 shows the dot on the expression update row; any other value,
		// including the default 0, hides it.
		if(PrefHelper.getInt(getApplicationContext(), "expressionupdateflag", 0) == 1) {
			expressionUpdateDot.setVisibility(View.VISIBLE);
		} else {
			expressionUpdateDot.setVisibility(View.GONE);
		}
		// The version dot shows only when the stored maxversion exceeds currentVersion. With
		// nothing stored the value is 1, so currentVersion 1 hides the dot and 0 shows it.
		if(PrefHelper.getInt(getApplicationContext(), "maxversion", 1) > currentVersion) {
			versionUpdateDot.setVisibility(View.VISIBLE);
		} else {
			versionUpdateDot.setVisibility(View.GONE);
		}
        // requestUpdate is handed this activity's handler, whose handleMessage does nothing.
        requestUpdate(handler, true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate as well, so the layered bar background set there is replaced by a
		// plain ColorDrawable of the saved color on every resume.
		applyTheme();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(receiver);
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gameLayout = (LinearLayout) findViewById(R.id.layout_game);
    	settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
    	expressionUpdateDot = (ImageView) findViewById(R.id.expression_update);
    	versionUpdateDot = (ImageView) findViewById(R.id.version_update);
		topBar = (RelativeLayout) findViewById(R.id.setting_top_bar);
		feedbackLayout = (LinearLayout) findViewById(R.id.setting_feedback);
		feedbackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				startActivity(intent);
			}
		});
		aboutLayout = (LinearLayout) findViewById(R.id.setting_about);
		aboutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});
		// All four toggles use the same rule: preference 0, the default, shows the box checked,
		// and unchecking stores 1. A fresh install therefore shows all four boxes checked.
		hideCheckBox = (CheckBox) findViewById(R.id.cb_hide);
		if (PrefHelper.getInt(getApplicationContext(),
				"hideflag", 0) == 0) {
			hideCheckBox.setChecked(true);
		} else {
			hideCheckBox.setChecked(false);
		}
		hideCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					PrefHelper.setInt(getApplicationContext(),
							"hideflag", 0);
				} else {
					PrefHelper.setInt(getApplicationContext(),
							"hideflag", 1);
				}
			}
		});
		notifyCheckBox = (CheckBox) findViewById(R.id.cb_notify);
		if (PrefHelper.getInt(getApplicationContext(),
				"notifyflag", 0) == 0) {
			notifyCheckBox.setChecked(true);
		} else {
			notifyCheckBox.setChecked(false);
		}
		notifyCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					PrefHelper.setInt(getApplicationContext(),
							"notifyflag", 0);
				} else {
					PrefHelper.setInt(getApplicationContext(),
							"notifyflag", 1);
				}
			}
		});
		autoStartCheckBox = (CheckBox) findViewById(R.id.cb_autostart);
		if (PrefHelper.getInt(getApplicationContext(),
				"autostartflag", 0) == 0) {
			autoStartCheckBox.setChecked(true);
		} else {
			autoStartCheckBox.setChecked(false);
		}
		autoStartCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							PrefHelper.setInt(getApplicationContext(),
									"autostartflag", 0);
						} else {
							PrefHelper.setInt(getApplicationContext(),
									"autostartflag", 1);
						}
					}
				});
		favoriteCheckBox = (CheckBox) findViewById(R.id.cb_favorite);
		if (PrefHelper.getInt(getApplicationContext(),
				"favoriteshowflag", 0) == 0) {
			favoriteCheckBox.setChecked(true);
		} else {
			favoriteCheckBox.setChecked(false);
		}
		favoriteCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							PrefHelper.setInt(getApplicationContext(),
									"favoriteshowflag", 0);
						} else {
							PrefHelper.setInt(getApplicationContext(),
									"favoriteshowflag", 1);
						}
					}
				});
		guideLayout = (LinearLayout) findViewById(R.id.setting_guide);
		guideLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, GuideActivity.class);
				startActivity(intent);
			}
		});
		updateExpressionLayout = (LinearLayout) findViewById(R.id.setting_update_expression);
		updateExpressionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    startExpressionUpdate();
			}
		});
		expressionUpdateText = (TextView) findViewById(R.id.expression_update_text);
		updateVersionLayout = (LinearLayout) findViewById(R.id.setting_update_version);
		updateVersionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, UpdateActivity.class);
				startActivity(intent);
			}
		});
		shareLayout = (LinearLayout) findViewById(R.id.setting_share);
		shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                shareService.setShareContent(shareContent);
                shareService.setShareImage(new UMImage(SettingActivity.this, R.drawable.share_icon));
				shareService.openShare(SettingActivity.this, false);
			}
		});
		colorLayout = (LinearLayout) findViewById(R.id.li_color);
		// These two swatches get fixed colors that do not depend on the saved theme.
		colorLayout.setBackgroundColor(0xff44b398);
		blackLayout = (LinearLayout) findViewById(R.id.li_black);
		blackLayout.setBackgroundColor(0xffe9cb7a);

		closeAdLayout = (LinearLayout) findViewById(R.id.setting_closead);
		closeAdLine = (LinearLayout) findViewById(R.id.setting_closead_line);
		closeAdLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAdDialog();
			}
		});
		// With the close-ad preference at 0, the default, the close-ad row, its divider and the
		// game section are hidden; any other value shows all three.
		if (PrefHelper.getInt(getApplicationContext(),
				AppConstants.closeAdKey, 0) == 0) {
			closeAdLayout.setVisibility(View.GONE);
			closeAdLine.setVisibility(View.GONE);
			gameLayout.setVisibility(View.GONE);
		} else {
			closeAdLayout.setVisibility(View.VISIBLE);
			closeAdLine.setVisibility(View.VISIBLE);
			gameLayout.setVisibility(View.VISIBLE);
		}
		gameEnterLayout = (LinearLayout) findViewById(R.id.btn_game_enter);
		gameEnterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "";
				// Math.random returns a value in [0, 1), so one of the four quarter ranges always
				// matches and url is never left empty. For example, 0.3 picks advUrl2 and 0.8
				// picks advUrl4.
				double r = Math.random();
				if (r <= 0.25) {
					url = UmengConfig.advUrl1;
				} else if (r > 0.25 && r <= 0.5) {
					url = UmengConfig.advUrl2;
				} else if (r > 0.5 && r <= 0.75) {
					url = UmengConfig.advUrl3;
				} else if (r > 0.75 && r <= 1) {
					url = UmengConfig.advUrl4;
				}
				
				Intent intent = new Intent(SettingActivity.this, FullScreenGameActivity.class);
				intent.putExtra("showurl", url);
				startActivity(intent);
			}
		});
	}

	private void initHandler() {
        // Built on the main thread; it handles no messages itself, but ThemeDrawableCallback
        // schedules and removes drawable runnables on it.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
            }
        };
	}

    private void initShareService() {
        shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
    }
    
    public void setSocialShareText() {
        shareService.setShareContent(shareContent);
    }

    /**
     * wxShareContent exists only after registerWeixinShare. This fills it with title, text, icon
     * and shareUrl and then makes it the share service's media.
     */
    public void configureWeixinShare() {
        wxShareContent.setTitle(shareTitle);
        wxShareContent.setShareContent(shareContent);
        wxShareContent.setShareImage(new UMImage(this, R.drawable.share_icon));
        wxShareContent.setTargetUrl(shareUrl);
        shareService.setShareMedia(wxShareContent);
    }
    
    /**
     * Same steps as configureWeixinShare, applied to the circle content object.
     */
    public void configureCircleShare() {
        circleShareContent.setTitle(shareTitle);
        circleShareContent.setShareContent(shareContent);
        circleShareContent.setShareImage(new UMImage(this, R.drawable.share_icon));
        circleShareContent.setTargetUrl(shareUrl);
        shareService.setShareMedia(circleShareContent);
    }
    
    /**
     * Builds a fresh QQ content object carrying only text and target URL, with no title or image,
     * and makes it the share media.
     */
    public void shareToQQ() {
        QQShareContent content = new QQShareContent();
        content.setShareContent(shareContent);
        content.setTargetUrl(shareUrl);
        shareService.setShareMedia(content);
    }
    
    /**
     * Builds a fresh QZone content object with text and target URL only.
     */
    public void shareToQZone() {
        QZoneShareContent content = new QZoneShareContent();
        content.setShareContent(shareContent);
        content.setTargetUrl(shareUrl);
        shareService.setShareMedia(content);
    }
    
    /**
     * Adds two WeChat handlers with the same app id and secret, the second set to the circle
     * target. It then creates the two content objects the configure methods fill.
     */
    private void registerWeixinShare() {
        String appId = AppConfig.wxAppId;
        String appSecret = AppConfig.wxAppSecret;
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.addToSocialSDK();
        
        // 支持微信朋友圈  
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);  
        wxCircleHandler.setToCircle(true);  
        wxCircleHandler.addToSocialSDK();  
        
        wxShareContent = new WeiXinShareContent();
        circleShareContent = new CircleShareContent();
    }
    
    /**
     * Registers the QQ and QZone sign-on handlers with the same app id and key.
     */
    public void registerQqSso() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, AppConfig.qqAppId, AppConfig.qqAppKey);
        qqSsoHandler.addToSocialSDK();
        
        QZoneSsoHandler qzoneSsoHandler = new QZoneSsoHandler(this, AppConfig.qqAppId, AppConfig.qqAppKey);
        qzoneSsoHandler.addToSocialSDK();  
    }
	
	/**
	 * From API 11 on, builds a two-layer drawable with the color under the actionbar_bottom image.
	 * The first call sets it without a transition; later calls cross-fade from the previous
	 * drawable over 200 ms. Below API 17 the drawable reaches topBar only through
	 * ThemeDrawableCallback when it invalidates. On every API level the color is saved under
	 * "themecolor".
	 */
	private void applyThemeColor(final int color) {
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			Drawable newBackground = new ColorDrawable(color);
			Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
			Drawable[] arrayDrawable = new Drawable[2];
			arrayDrawable[0] = newBackground;
			arrayDrawable[1] = bottomDrawable;
			LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
			if (currentBackground == null) {
				// Disable transition if there is no saved drawable
				if (android.os.Build.VERSION.SDK_INT < 17) {
					layerDrawable.setCallback(callback);
				} else {
					topBar.setBackgroundDrawable(layerDrawable);
				}
			} else {
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						currentBackground, layerDrawable });
				if (android.os.Build.VERSION.SDK_INT < 17) {
					td.setCallback(callback);
				} else {
					topBar.setBackgroundDrawable(td);
				}
				// startTransition invalidates the drawable, which below API 17 is what makes the
				// callback set it as the bar background.
				td.startTransition(200);
			}
			// Kept so the next color change fades from this drawable.
			currentBackground = layerDrawable;
		}
		PrefHelper.setInt(getApplicationContext(), "themecolor",
				color);
	}

	/**
	 * The clicked view's tag must be a color string that Color.parseColor accepts, such as
	 * "#44b398". The color is logged as a "theme_click" event, applied and saved. themeColor is
	 * also updated so that an ad dialog opened later uses the new color.
	 */
	public void onColorClicked(View v) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("color", v.getTag().toString());
		MobclickAgent.onEvent(SettingActivity.this, "theme_click", map);
		
		int color = Color.parseColor(v.getTag().toString());
		applyThemeColor(color);
		themeColor = color;
		expressionUpdateText.setTextColor(color);
	}
	
	/**
	 * Set from preferences on every resume and by onColorClicked; showAdDialog tints its title,
	 * line and text with it.
	 */
	private int themeColor;
	private void applyTheme() {
		themeColor = PrefHelper.getInt(getApplicationContext(),
                "themecolor", -12274792);

		expressionUpdateText.setTextColor(themeColor);
		topBar.setBackgroundDrawable(new ColorDrawable(themeColor));
	}
	
	/**
	 * Builds a new dialog on every call and keeps it in the dialog field so the cancel button can
	 * dismiss it.
	 */
	final void showAdDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.addialog, null);
        ((TextView) view.findViewById(R.id.title)).setTextColor(themeColor);
        ((LinearLayout) view.findViewById(R.id.line)).setBackgroundColor(themeColor);
	    TextView dialogTv = (TextView) view.findViewById(R.id.dialog_tv);
	    dialogTv.setTextColor(themeColor);
	    Random random = new Random();
	    // nextInt(5) yields 0 to 4, so one of the five cases always sets the text and the default
	    // branch is never taken.
	    int index = random.nextInt(5);
	    switch (index) {
        case 0:
            dialogTv.setText("消耗500积分或支付10块小费，尽享土豪无广告版喵呜颜文字，要不您试试？");
            break;
        case 1:
            dialogTv.setText("要不要花500积分或10块大洋把我从广告君那赎身啊，要不要啊( \uff61\u2299\u256f \u2083\u2299\u256f\u1edd)\u06be");
            break;
        case 2:
            dialogTv.setText("客官，快把人家从广告君那解救出来吧\u5624\u5624\u5624，只要500积分或10块大洋~");
            break;
        case 3:
            dialogTv.setText("500积分或10块大洋，小清新无广告版喵呜铛铛铛~登场~");
            break;
        case 4:
            dialogTv.setText("去除广告，花500积分或支付10元即可，货真价实，童叟无欺~");
            break;

        default:
            break;
        }
	    LinearLayout useScoreLayout = (LinearLayout) view.findViewById(R.id.btn_usescore);
	    useScoreLayout.setBackgroundResource(ThemeHelper.getButtonBackgroundRes());
	    // The points button only shows a toast.
	    useScoreLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "暂时没有友盟无法获取。。。", Toast.LENGTH_SHORT).show();
            }
        });
	    LinearLayout useMoneyLayout = (LinearLayout) view.findViewById(R.id.btn_usemoney);
	    useMoneyLayout.setBackgroundResource(ThemeHelper.getButtonBackgroundRes());
	    useMoneyLayout.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // Each click creates a new BXPay client and sends an ALI_PAY request;
	            // BxPayListener receives the result.
	            payClient = new BXPay(SettingActivity.this);
	            payClient.execPayRequest(BXPay.ALI_PAY, "喵呜颜文字", "去除广告", "0.01", new BxPayListener(SettingActivity.this));
	        }
	    });
	    LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.btn_cancel);
	    cancelLayout.setBackgroundResource(ThemeHelper.getButtonBackgroundRes());
	    cancelLayout.setOnClickListener(new OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            // Dismisses the dialog most recently stored by showAdDialog.
	            dialog.dismiss();
	        }
	    });
	    builder.setView(view);
	    dialog = builder.create();
	    if (!dialog.isShowing()) {
	        dialog.show();
	    }
	}
	
	/**
	 * When offline, only a toast is shown. Otherwise the stored "updatedate", or
	 * AppConfig.defaultUpdateDate when that is empty, goes to ExpressionUpdateService as "date".
	 * The progress dialog opens before the service starts, so ProgressReceiver finds it showing
	 * when broadcasts arrive. The update dot is hidden at once.
	 */
	final void startExpressionUpdate() {
	    if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			final String date = PrefHelper.getString(getApplicationContext(), "updatedate");
			String dateString = StringHelper.isEmpty(date) ? AppConfig.defaultUpdateDate: date;
			showProgressDialog(SettingActivity.this);
			expressionUpdateDot.setVisibility(View.GONE);
			final Intent intent = new Intent(this, ExpressionUpdateService.class);
			intent.putExtra("date", dateString);
			startService(intent);
		} else {
			Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Chooses the date the same way as startExpressionUpdate, but works on a worker thread, shows
	 * no progress, does nothing when offline, and calls getExpressionListFromServer directly
	 * instead of starting the service.
	 */
	public void updateExpressions() {
        new Thread() {
            public void run() {
                if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
                    final String date = PrefHelper.getString(getApplicationContext(), "updatedate");
                    String dateString = StringHelper.isEmpty(date) ? AppConfig.defaultUpdateDate: date;
                    getExpressionListFromServer(dateString);
                }
            }
        }.start();
    }

	// Before API 17 the header background is applied through this callback instead of setBackgroundDrawable
	private class ThemeDrawableCallback implements Drawable.Callback {

	    @Override
	    public void invalidateDrawable(Drawable who) {
	        // Every invalidation sets the drawable as topBar's background again.
	        topBar.setBackgroundDrawable(who);
	    }

	    @Override
	    public void scheduleDrawable(Drawable who, Runnable what, long when) {
	        // Animation frames run on the activity's handler at the uptime the drawable asks for.
	        handler.postAtTime(what, when);
	    }

	    @Override
	    public void unscheduleDrawable(Drawable who, Runnable what) {
	        handler.removeCallbacks(what);
	    }
	}
	
	/**
	 * Registers itself on the context passed to its constructor; onDestroy unregisters it from
	 * this activity, which is that same context.
	 */
	private class ProgressReceiver extends BroadcastReceiver {
	    private Context context;
	    
	    public ProgressReceiver(Context context) {
	        this.context = context;
	    }
	    
	    public void registerAction(String action) {
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(action);
	        this.context.registerReceiver(this, intentFilter);
	    }
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Progress is applied only while the progress dialog is showing, and a broadcast
	        // without a "progress" extra counts as 0. Values below 100 only move the bar; exactly
	        // 100 closes the dialog, shows a completion toast and marks the expressions as up to
	        // date.
	        if(intent.getAction().equals("updateprogressaction")) {
	            int progress = intent.getIntExtra("progress", 0);
	            if(progressDialog != null && progressDialog.isShowing()) {
	                progressDialog.setProgress(progress);
	                if(progress == 100) {
	                    progressDialog.dismiss();
	                    Toast.makeText(getApplicationContext(), com.belrerel.yanwenzi.R.string.expression_update_complete, Toast.LENGTH_SHORT).show();
	                    expressionUpdateText.setText(com.belrerel.yanwenzi.R.string.expression_isnewest);
	                }
	            }
	        }
	    }
	}
}
