/*
 * Shows a dialog that collects a phone number and posts it, together with the logged-in user's id,
 * to the server's pay-phone binding endpoint. The confirm button runs its checks in order:
 * non-empty input, exact mobile format, login, a stored user with a non-empty id, and network
 * availability. The first check that fails stops the click, and all but the login check show a
 * toast. Only when every check passes is a JSON body posted to ApiConfig.bindPayPhoneUrl, after
 * which the optional BindSuccessListener is told of success.
 */
package com.belrerel.yanwenzi.business.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.RegexUtils;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import com.belrerel.yanwenzi.common.util.NetUtils;
import com.belrerel.yanwenzi.common.util.ToastUtil2;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

public class BindPayPhoneNumberDialog extends Dialog {
	
	@BindView(R.id.et_phone_number) EditText mEtPhoneNumber;
	@BindView(R.id.btn_confirm) Button mBtnConfirm;
	@BindView(R.id.iv_close) ImageView mIvClose;

	public BindPayPhoneNumberDialog(final Context context, final BindSuccessListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind_phone_number, null);
		// 绑定到Dialog
		ButterKnife.bind(this, view);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 绑定支付手机号
				Editable text = mEtPhoneNumber.getText();
				if (TextUtils.isEmpty(text)) {
					ToastUtil2.showToast(context, "请输入手机号码！");
				} else if (!RegexUtils.isMobileExact(text)) {
					ToastUtil2.showToast(context, "输入的手机号码格式不合法！");
				} else {
					
					// When checkLogin returns false, the click ends here and this dialog shows no
					// toast of its own.
					if (!LoginHelper.checkLogin(context, true)) {
						return;
					}
					UserModel loginUser = UserStatsDao
							.getInstance().getUser();
					if (loginUser == null) {
						ToastUtil2.showMessage(context, "获取用户数据失败，请尝试重新登录！");
						return;
					}
					String userId = loginUser.getId();
					if (TextUtils.isEmpty(userId)) {
						ToastUtil2.showMessage(context, "用户id为空！");
						return;
					}

					if (!NetUtils.isNetworkAvailable()) {
						ToastUtil2.showToast(context, "请检查网络连接！");
						return;
					}
					// The map becomes a body such as {"openid":"<userId>","msisdn":"<typed
					// number>"}, where openid carries the stored user id and msisdn the validated
					// input.
					Map<String, Object> params = new HashMap<>();
					params.put("openid", userId);
					params.put("msisdn", text.toString());
					OkHttpUtils.postString().url(ApiConfig.bindPayPhoneUrl)
							.content(JSON.toJSONString(new JSONObject(params)))
							.build()
							.execute(
									new StringCallback() {
										@Override
										public void onError(Request request, Exception e) {
											ToastUtil2.showToast(context, "绑定咪咕支付手机号失败！");
										}

										@Override
										public void onResponse(String response) {
											// Success means the text SUCCESS appears anywhere in
											// the response. Any other body fires no callback, and
											// neither does a network error beyond its toast. This
											// callback does not dismiss the dialog.
											if (!TextUtils.isEmpty(response)
													&& response.contains("SUCCESS")) {
												// listener may be null, in which case a successful
												// bind has no further effect here.
												if (listener != null) {
													listener.onBindSuccess();
												}
											}
										}
									});
				}
			}
		});

		mIvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// Touching outside does not close the dialog, so the close button is the on-screen way to
		// dismiss it.
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		}
	}

	/**
	 * Implemented by the caller to react once the server response contains SUCCESS.
	 */
	public interface BindSuccessListener {
		void onBindSuccess();
	}
}
