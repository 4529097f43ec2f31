/*
 * A Butter Knife view binder for WallpaperSelectedActivity that returns a new
 * WallpaperSelectedActivityUnbinder built from the target, finder and source.
 */
package com.belrerel.yanwenzi.business.activity.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WallpaperSelectedActivity_ViewBinder implements ViewBinder<WallpaperSelectedActivity> {
  @Override
  public Unbinder bind(Finder finder, WallpaperSelectedActivity target, Object source) {
    return new WallpaperSelectedActivityUnbinder<>(target, finder, source);
  }
}
