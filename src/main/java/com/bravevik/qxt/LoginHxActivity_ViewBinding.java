package com.bravevik.qxt;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


/**
 * Binds the click handlers of LoginHxActivity.
 */
public final class LoginHxActivity_ViewBinding implements Unbinder {
  private LoginHxActivity target;

  private View btnLogin;

  public LoginHxActivity_ViewBinding(LoginHxActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginHxActivity_ViewBinding(final LoginHxActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'login'");
    btnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnLogin.setOnClickListener(null);
    btnLogin = null;
  }
}
