/*
 * Implements ButterKnife's ViewBinder for AdvanceVipDialog: bind creates an
 * AdvanceVipDialog_ViewBinding from the target, finder and source it receives and returns it as
 * the Unbinder.
 */
package com.belrerel.yanwenzi.business.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AdvanceVipDialog_ViewBinder implements ViewBinder<AdvanceVipDialog> {
  @Override public Unbinder bind(final Finder finder, final AdvanceVipDialog target, Object source) {
    return new AdvanceVipDialog_ViewBinding<AdvanceVipDialog>(target, finder, source);
  }
}
