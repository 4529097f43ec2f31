/*
 * Shows a borderless dialog whose confirm button starts an Alipay payment through PayAdUtil and
 * whose close button only dismisses it. On a result status of 9000 it shows a success toast and
 * posts a VipCheckEvent on RxBus. Any other status shows a failure toast. All setup happens in the
 * constructor, which binds the views before it attaches the listeners.
 */
package com.belrerel.yanwenzi.business.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.PayResult;
import com.belrerel.yanwenzi.common.event.VipCheckEvent;
import com.belrerel.yanwenzi.common.util.PayAdUtil;
import com.belrerel.yanwenzi.common.util.RxBus;
import com.belrerel.yanwenzi.common.util.ToastUtil2;

public class AdvanceVipDialog extends Dialog {

    @BindView(R.id.btn_confirm) Button mBtnConfirm;
    @BindView(R.id.iv_close) ImageView mIvClose;

    public AdvanceVipDialog(final Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_advance_vip, null);
        // Binding must come before the listener calls below, because mBtnConfirm and mIvClose stay
        // null until ButterKnife fills them from the inflated view.
        ButterKnife.bind(this, view);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayAdUtil.startAlipayPay(activity, "3", new PayAdUtil.PayCallback() {
                    @Override
                    public void onPayResult(PayResult payResult) {

                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil2.showMessage(activity, "支付成功！");
                            RxBus.getInstance().post(new VipCheckEvent());
                        } else {
                            ToastUtil2.showMessage(activity, "支付失败！");
                        }
                    }
                });
                // The dialog closes as soon as the payment starts, without waiting for a result.
                // The callback later shows its toast through the captured activity, not through
                // this dialog.
                dismiss();
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // A transparent window background leaves only the inflated layout's own drawing
            // visible, without the default dialog frame.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }

    }
}
