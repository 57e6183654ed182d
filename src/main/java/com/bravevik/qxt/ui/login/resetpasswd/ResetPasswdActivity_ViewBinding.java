package com.bravevik.qxt.ui.login.resetpasswd;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers and the text watchers of ResetPasswdActivity.
 */
public final class ResetPasswdActivity_ViewBinding implements Unbinder {
  private ResetPasswdActivity target;

  private View ivShowPasswd;

  private View ivTitleBack;

  private View btReset;

  private View etNewPasswd;

  private TextWatcher etNewPasswdTextWatcher;

  private View etNewPasswdAgain;

  private TextWatcher etNewPasswdAgainTextWatcher;

  public ResetPasswdActivity_ViewBinding(ResetPasswdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResetPasswdActivity_ViewBinding(final ResetPasswdActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivShowPasswd, "method 'showPasswd'");
    ivShowPasswd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPasswd();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTitleBack, "method 'onBackClicked'");
    ivTitleBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btReset, "method 'onResetPasswdClicked'");
    btReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetPasswdClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.etNewPasswd, "method 'onTextChanged'");
    etNewPasswd = view;
    etNewPasswdTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etNewPasswdTextWatcher);
    view = Utils.findRequiredView(source, R.id.etNewPasswdAgain, "method 'onTextChanged'");
    etNewPasswdAgain = view;
    etNewPasswdAgainTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etNewPasswdAgainTextWatcher);
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivShowPasswd.setOnClickListener(null);
    ivShowPasswd = null;
    ivTitleBack.setOnClickListener(null);
    ivTitleBack = null;
    btReset.setOnClickListener(null);
    btReset = null;
    ((TextView) etNewPasswd).removeTextChangedListener(etNewPasswdTextWatcher);
    etNewPasswdTextWatcher = null;
    etNewPasswd = null;
    ((TextView) etNewPasswdAgain).removeTextChangedListener(etNewPasswdAgainTextWatcher);
    etNewPasswdAgainTextWatcher = null;
    etNewPasswdAgain = null;
  }
}
