/*
 * Connects PreviewWallpaperActivity to ButterKnife: bind returns a
 * PreviewWallpaperActivityUnbinder built from the target, the view finder and the source object.
 */
package com.belrerel.yanwenzi.business.activity.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PreviewWallpaperActivity_ViewBinder implements ViewBinder<PreviewWallpaperActivity> {
  @Override public Unbinder bind(final Finder finder, final PreviewWallpaperActivity target, Object source) {
    return new PreviewWallpaperActivityUnbinder<>(target, finder, source);
  }
}
