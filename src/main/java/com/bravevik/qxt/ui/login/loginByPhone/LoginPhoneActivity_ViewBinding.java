package com.bravevik.qxt.ui.login.loginByPhone;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of LoginPhoneActivity.
 */
public final class LoginPhoneActivity_ViewBinding implements Unbinder {
  private LoginPhoneActivity target;

  private View ivClose;

  private View ivClearPhone;

  private View btObtainVerifyCode;

  private View tvLoginByPasswd;

  private View ivLoginByWechat;

  private View ivLoginByQQ;

  public LoginPhoneActivity_ViewBinding(LoginPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginPhoneActivity_ViewBinding(final LoginPhoneActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onCloseClicked'");
    ivClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClearPhone, "method 'clearPhone'");
    ivClearPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btObtainVerifyCode, "method 'obtainVerifyCode'");
    btObtainVerifyCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.obtainVerifyCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLoginByPasswd, "method 'jumpToLoginByPasswd'");
    tvLoginByPasswd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToLoginByPasswd();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivLoginByWechat, "method 'onLoginByWeichatClicked'");
    ivLoginByWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginByWeichatClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivLoginByQQ, "method 'onLoginByQQClicked'");
    ivLoginByQQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginByQQClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivClose.setOnClickListener(null);
    ivClose = null;
    ivClearPhone.setOnClickListener(null);
    ivClearPhone = null;
    btObtainVerifyCode.setOnClickListener(null);
    btObtainVerifyCode = null;
    tvLoginByPasswd.setOnClickListener(null);
    tvLoginByPasswd = null;
    ivLoginByWechat.setOnClickListener(null);
    ivLoginByWechat = null;
    ivLoginByQQ.setOnClickListener(null);
    ivLoginByQQ = null;
  }
}
