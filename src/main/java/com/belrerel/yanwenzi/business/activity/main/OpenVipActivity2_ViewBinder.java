/*
 * Connects OpenVipActivity2 to ButterKnife: bind returns an OpenVipActivity2Unbinder built from
 * the target, the view finder and the source object.
 */
package com.belrerel.yanwenzi.business.activity.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OpenVipActivity2_ViewBinder implements ViewBinder<OpenVipActivity2> {
  @Override public Unbinder bind(final Finder finder, final OpenVipActivity2 target, Object source) {
    return new OpenVipActivity2Unbinder<>(target, finder, source);
  }
}
