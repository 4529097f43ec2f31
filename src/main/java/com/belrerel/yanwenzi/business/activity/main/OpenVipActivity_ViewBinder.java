/*
 * Connects OpenVipActivity to ButterKnife: bind returns an OpenVipActivityUnbinder built from the
 * target, the view finder and the source object.
 */
package com.belrerel.yanwenzi.business.activity.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OpenVipActivity_ViewBinder implements ViewBinder<OpenVipActivity> {
  @Override public Unbinder bind(final Finder finder, final OpenVipActivity target, Object source) {
    return new OpenVipActivityUnbinder<>(target, finder, source);
  }
}
