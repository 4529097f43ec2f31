/*
 * A Butter Knife view binder for WebActivity that returns a new WebActivityUnbinder built from the
 * target, finder and source.
 */
package com.belrerel.yanwenzi.business.activity.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebActivity_ViewBinder implements ViewBinder<WebActivity> {
  @Override
  public Unbinder bind(Finder finder, WebActivity target, Object source) {
    return new WebActivityUnbinder<>(target, finder, source);
  }
}
