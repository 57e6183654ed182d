/*
 * Links the back view and the verify-code button of a BindPhoneActivity layout to onBackClicked
 * and onObtainVerifyCodeClicked through debounced click listeners. unbind clears both listeners
 * and the stored views.
 */
package com.bravevik.qxt.ui.login.bindphone;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  private View ivBack;

  private View btObtainVerifyCode;

  /**
   * The decor view serves as the lookup root, so this needs setContentView to have run.
   */
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBackClicked'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    // If btObtainVerifyCode is missing, findRequiredView throws IllegalStateException naming
    // onObtainVerifyCodeClicked. By then the back view already has its listener.
    view = Utils.findRequiredView(source, R.id.btObtainVerifyCode, "method 'onObtainVerifyCodeClicked'");
    btObtainVerifyCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onObtainVerifyCodeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    btObtainVerifyCode.setOnClickListener(null);
    btObtainVerifyCode = null;
  }
}
