package com.bravevik.qxt.ui.login.setpasswd;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers and the text watchers of SetPasswdActivity.
 */
public final class SetPasswdActivity_ViewBinding implements Unbinder {
  private SetPasswdActivity target;

  private View ibBack;

  private View ivShowPasswd;

  private View tvServiceTerms;

  private View etPasswd;

  private TextWatcher etPasswdTextWatcher;

  private View etPasswdAgain;

  private TextWatcher etPasswdAgainTextWatcher;

  private View btCreateAccount;

  public SetPasswdActivity_ViewBinding(SetPasswdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetPasswdActivity_ViewBinding(final SetPasswdActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ibBack, "method 'onBackClicked'");
    ibBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShowPasswd, "method 'showPasswd'");
    ivShowPasswd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPasswd();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvServiceTerms, "method 'jumpServiceTerm'");
    tvServiceTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpServiceTerm();
      }
    });
    view = Utils.findRequiredView(source, R.id.etPasswd, "method 'onTextChanged'");
    etPasswd = view;
    etPasswdTextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(etPasswdTextWatcher);
    view = Utils.findRequiredView(source, R.id.etPasswdAgain, "method 'onTextChanged'");
    etPasswdAgain = view;
    etPasswdAgainTextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(etPasswdAgainTextWatcher);
    view = Utils.findRequiredView(source, R.id.btCreateAccount, "method 'onCreateAccountClicked'");
    btCreateAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateAccountClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ibBack.setOnClickListener(null);
    ibBack = null;
    ivShowPasswd.setOnClickListener(null);
    ivShowPasswd = null;
    tvServiceTerms.setOnClickListener(null);
    tvServiceTerms = null;
    ((TextView) etPasswd).removeTextChangedListener(etPasswdTextWatcher);
    etPasswdTextWatcher = null;
    etPasswd = null;
    ((TextView) etPasswdAgain).removeTextChangedListener(etPasswdAgainTextWatcher);
    etPasswdAgainTextWatcher = null;
    etPasswdAgain = null;
    btCreateAccount.setOnClickListener(null);
    btCreateAccount = null;
  }
}
