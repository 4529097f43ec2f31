/*
 * Shows a dialog with no title and a transparent background, whose confirm button only dismisses
 * it. setVipType fills its text view with a congratulation that names the membership tier.
 */
package com.belrerel.yanwenzi.business.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;

/**
 * 开通会员成功
 */
public class OpenVipSucceedDialog extends Dialog {

    private TextView mTvVipType;

    public OpenVipSucceedDialog(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_open_vip_succeed, null);
        // The text view is kept in a field so that setVipType can change the text at any time
        // after construction.
        mTvVipType = (TextView) view.findViewById(R.id.tv_vip_type);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * 1 体验会员，2 中级会员，3 高级会员
     */
    public void setVipType(int vipType) {
        String[] names = {"体验会员", "中级会员", "高级会员"};
        // Maps 1 to 3 onto array indexes 0 to 2. For example, vipType 2 picks names[1], "中级会员",
        // while 0, 4 or a negative value fall back to the generic "会员".
        mTvVipType.setText("恭喜您已开通" + (vipType >= 1 && vipType <= 3 ? names[vipType - 1] : "会员") + "！");
    }
}
