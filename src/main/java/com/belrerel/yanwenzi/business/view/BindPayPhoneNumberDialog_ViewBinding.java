/*
 * Binds the phone number field, confirm button and close image of a BindPayPhoneNumberDialog's
 * layout, by id, to the dialog's fields. Each lookup fails with the quoted field name if its view
 * is absent or of another type.
 */
package com.belrerel.yanwenzi.business.view;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belrerel.yanwenzi.R;

public class BindPayPhoneNumberDialog_ViewBinding<T extends BindPayPhoneNumberDialog> implements Unbinder {
  protected T target;

  public BindPayPhoneNumberDialog_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mEtPhoneNumber = finder.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mEtPhoneNumber'", EditText.class);
    target.mBtnConfirm = finder.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    target.mIvClose = finder.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      return;
    }
    // Clearing all three fields and then the target stops the dialog from holding these views; any
    // later unbind returns early.
    target.mEtPhoneNumber = null;
    target.mBtnConfirm = null;
    target.mIvClose = null;
    this.target = null;
  }
}
