/*
 * Binds nine clickable views of a LoginPasswordActivity layout: close, account clearing, password
 * visibility, navigation to phone login and to password recovery, login, the image verify code,
 * and WeChat and QQ login. Each view is found by a required lookup, stored in its own field and
 * given a debounced listener that calls one no-argument method on the activity. unbind clears the
 * nine listeners and fields, and a repeat call throws.
 */
package com.bravevik.qxt.ui.login.loginByPassword;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

public final class LoginPasswordActivity_ViewBinding implements Unbinder {
  private LoginPasswordActivity target;

  private View ivClose;

  private View ivClearAccount;

  private View ivShowPasswd;

  private View tvLoginByPhone;

  private View tvFindPasswd;

  private View btLogin;

  private View ivImageVerifyCode;

  private View ivLoginByWeichat;

  private View ivLoginByQq;

  /**
   * Takes the decor view of the activity's window as the root, so the content view must be set
   * first, or a required lookup throws IllegalStateException.
   */
  public LoginPasswordActivity_ViewBinding(LoginPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginPasswordActivity_ViewBinding(final LoginPasswordActivity target, View source) {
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
    // The field is named ivClearAccount, but the id looked up is ivClear and the handler is
    // clearAccount.
    view = Utils.findRequiredView(source, R.id.ivClear, "method 'clearAccount'");
    ivClearAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearAccount();
      }
    });
    // ivShowPasswd, btLogin and ivImageVerifyCode take ids from com.bravevik.qxtgrb.R while the
    // rest use the imported com.bravevik.qxt.R. Each id must still be present in the inflated
    // layout.
    view = Utils.findRequiredView(source, com.bravevik.qxtgrb.R.id.ivShowPasswd, "method 'showPasswd'");
    ivShowPasswd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPasswd();
      }
    });
    // The description string passed to each lookup names the handler. A missing id therefore
    // reports, for example, method 'jumpToLoginByPhone' in the exception message.
    view = Utils.findRequiredView(source, R.id.btJumpToLoginByPhone, "method 'jumpToLoginByPhone'");
    tvLoginByPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToLoginByPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.btNav2FindPasswd, "method 'jumpToFindPasswd'");
    tvFindPasswd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToFindPasswd();
      }
    });
    // Each listener is its own DebouncingOnClickListener, but the debounce flag is static and
    // shared. A tap on btLogin right after a tap on another view, before the main thread
    // re-enables clicks, is dropped.
    view = Utils.findRequiredView(source, com.bravevik.qxtgrb.R.id.btLogin, "method 'onLoginClicked'");
    btLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxtgrb.R.id.ivImageVerifyCode, "method 'onVerifyCodeClicked'");
    ivImageVerifyCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifyCodeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btLoginByWechat, "method 'onLoginByWeichatClicked'");
    ivLoginByWeichat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginByWeichatClicked();
      }
    });
    // Because this lookup is last, a missing btLoginByQQ makes construction throw after the eight
    // other views already carry listeners pointing at the activity.
    view = Utils.findRequiredView(source, R.id.btLoginByQQ, "method 'onLoginByQQClicked'");
    ivLoginByQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginByQQClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes the null check above catch any second call before it reaches the
    // already nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivClose.setOnClickListener(null);
    ivClose = null;
    ivClearAccount.setOnClickListener(null);
    ivClearAccount = null;
    ivShowPasswd.setOnClickListener(null);
    ivShowPasswd = null;
    tvLoginByPhone.setOnClickListener(null);
    tvLoginByPhone = null;
    tvFindPasswd.setOnClickListener(null);
    tvFindPasswd = null;
    btLogin.setOnClickListener(null);
    btLogin = null;
    ivImageVerifyCode.setOnClickListener(null);
    ivImageVerifyCode = null;
    ivLoginByWeichat.setOnClickListener(null);
    ivLoginByWeichat = null;
    ivLoginByQq.setOnClickListener(null);
    ivLoginByQq = null;
  }
}
