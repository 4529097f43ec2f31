/*
 * ButterKnife binder that looks up three required views, back, open-VIP and title, in the source
 * and assigns them to fields on an OpenVipActivity2.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belrerel.yanwenzi.R;

public class OpenVipActivity2Unbinder<T extends OpenVipActivity2> implements Unbinder {
  protected T target;

  public OpenVipActivity2Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if a view id is missing or has the wrong type, and the quoted
    // field name appears in that error message.
    target.mIvBack = finder.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mIvOpenVip = finder.findRequiredViewAsType(source, R.id.iv_open_vip, "field 'mIvOpenVip'", ImageView.class);
    target.mTvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      return;
    }
    target.mIvBack = null;
    target.mIvOpenVip = null;
    target.mTvTitle = null;
    this.target = null;
  }
}
