/*
 * ButterKnife binder factory: bind passes target, finder and source to a new
 * WallpaperClassifyActivityBinder and returns it as the Unbinder.
 */
package com.belrerel.yanwenzi.business.activity.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WallpaperClassifyActivity_ViewBinder implements ViewBinder<WallpaperClassifyActivity> {
  @Override
  public Unbinder bind(Finder finder, WallpaperClassifyActivity target, Object source) {
    return new WallpaperClassifyActivityBinder<>(target, finder, source);
  }
}
