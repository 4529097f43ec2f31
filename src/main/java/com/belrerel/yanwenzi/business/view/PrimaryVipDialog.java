/*
 * Shows a membership purchase dialog. Its confirm button starts an Alipay payment for a pay type,
 * and its close icon only dismisses it. The public constructor uses the trial layout with pay type
 * "1", while subclasses pass their own layout and pay type. On success the code shows a toast and
 * posts a VipCheckEvent on RxBus so that listeners re-query membership; any other status shows a
 * failure toast.
 */
package com.belrerel.yanwenzi.business.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.PayResult;
import com.belrerel.yanwenzi.common.event.VipCheckEvent;
import com.belrerel.yanwenzi.common.util.PayAdUtil;
import com.belrerel.yanwenzi.common.util.RxBus;
import com.belrerel.yanwenzi.common.util.ToastUtil2;

/**
 * 开通体验会员
 */
public class PrimaryVipDialog extends Dialog {

    public PrimaryVipDialog(final Activity activity) {
        this(activity, R.layout.dialog_primary_vip, "1");
    }

    /**
     * 其他等级的会员：对话框布局和支付类型
     */
    protected PrimaryVipDialog(final Activity activity, int layoutId, final String payType) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback uses the activity, not the dialog, for its toasts, because the
                // dialog has already been dismissed by the time a result arrives.
                PayAdUtil.startAlipayPay(activity, payType, new PayAdUtil.PayCallback() {
                    @Override
                    public void onPayResult(PayResult payResult) {
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            ToastUtil2.showMessage(activity, "支付成功！");
                            RxBus.getInstance().post(new VipCheckEvent());
                        } else {
                            ToastUtil2.showMessage(activity, "支付失败！");
                        }
                    }
                });
                // Runs right after the payment starts, without waiting for the result.
                dismiss();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Touches outside the dialog do not close it; the close icon does.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // The transparent window background hides the default dialog frame, so only the
            // inflated layout's own drawing shows.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
