/*
 * Binds eight views of an OpenVipActivity layout into the activity's fields and later releases
 * them, following Butter Knife's Unbinder contract. The constructor does every lookup at once,
 * through the given Finder against source. Every id must therefore exist in the layout, or
 * findRequiredViewAsType fails and its message names the quoted field. unbind() is the counterpart
 * and belongs at the point where the views stop being used.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belrerel.yanwenzi.R;

public class OpenVipActivityUnbinder<T extends OpenVipActivity> implements Unbinder {
    /**
     * Activity whose fields get filled. unbind() sets it to null, and that null is how a second
     * unbind() call is recognised.
     */
    protected T target;

    public OpenVipActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.mIvBack = finder.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mLlPrimaryVip = finder.findRequiredViewAsType(source, R.id.ll_primary_vip, "field 'mLlPrimaryVip'", LinearLayout.class);
        target.mLlIntermediateVip = finder.findRequiredViewAsType(source, R.id.ll_intermediate_vip, "field 'mLlIntermediateVip'", LinearLayout.class);
        target.mLlAdvanceVip = finder.findRequiredViewAsType(source, R.id.ll_advance_vip, "field 'mLlAdvanceVip'", LinearLayout.class);
        target.mLlDatePackage = finder.findRequiredViewAsType(source, R.id.ll_date_package, "field 'mLlDatePackage'", LinearLayout.class);
        target.mTvMemberBenefits = finder.findRequiredViewAsType(source, R.id.tv_member_benefits, "field 'mTvMemberBenefits'", TextView.class);
        target.mTvMemberBenefitsContent = finder.findRequiredViewAsType(source, R.id.tv_member_benefits_content, "field 'mTvMemberBenefitsContent'", TextView.class);
        target.mLlBenefits = finder.findRequiredViewAsType(source, R.id.ll_benefits, "field 'mLlBenefits'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // A repeated call finds target null and returns without touching any field.
        T target = this.target;
        if (target == null) {
            return;
        }
        target.mIvBack = null;
        target.mLlPrimaryVip = null;
        target.mLlIntermediateVip = null;
        target.mLlAdvanceVip = null;
        target.mLlDatePackage = null;
        target.mTvMemberBenefits = null;
        target.mTvMemberBenefitsContent = null;
        target.mLlBenefits = null;
        this.target = null;
    }
}
