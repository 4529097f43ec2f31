/*
 * Implements ButterKnife's ViewBinder for BindPayPhoneNumberDialog: bind returns a new
 * BindPayPhoneNumberDialog_ViewBinding built from the target, finder and source as its Unbinder.
 */
package com.belrerel.yanwenzi.business.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BindPayPhoneNumberDialog_ViewBinder implements ViewBinder<BindPayPhoneNumberDialog> {
  @Override public Unbinder bind(final Finder finder, final BindPayPhoneNumberDialog target, Object source) {
    return new BindPayPhoneNumberDialog_ViewBinding<BindPayPhoneNumberDialog>(target, finder, source);
  }
}
