package com.bravevik.qxt.ui.mine.accountsecurity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of AccountSecurityActivity.
 */
public final class AccountSecurityActivity_ViewBinding implements Unbinder {
  private AccountSecurityActivity target;

  private View ivBack;

  private View tvChangePasswd;

  private View tvBindPhone;

  private View tvBindWeixin;

  private View tvBindQQ;

  public AccountSecurityActivity_ViewBinding(AccountSecurityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccountSecurityActivity_ViewBinding(final AccountSecurityActivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.tvChangePasswd, "method 'onChangePasswdClicked'");
    tvChangePasswd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePasswdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBindPhone, "method 'onChangePhoneClicked'");
    tvBindPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePhoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBindWeixin, "method 'onBindWeixinClicked'");
    tvBindWeixin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindWeixinClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBindQQ, "method 'onBindQQClicked'");
    tvBindQQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBindQQClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    tvChangePasswd.setOnClickListener(null);
    tvChangePasswd = null;
    tvBindPhone.setOnClickListener(null);
    tvBindPhone = null;
    tvBindWeixin.setOnClickListener(null);
    tvBindWeixin = null;
    tvBindQQ.setOnClickListener(null);
    tvBindQQ = null;
  }
}
