/*
 * Hooks three views of a FindPasswdActivity layout, the back view, the clear view and the
 * verify-code button, to the activity's handlers with debounced click listeners. The constructor
 * binds them in order and unbind undoes each in the same order. If a lookup fails partway, the
 * earlier views keep their listeners and no binding object exists to unbind them.
 */
package com.bravevik.qxt.ui.login.findpasswd;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class FindPasswdActivity_ViewBinding implements Unbinder {
  private FindPasswdActivity target;

  private View ivBack;

  private View ivClear;

  private View btObtainVerifyCode;

  /**
   * Binds from the window's decor view, so call it only after the content view is set.
   */
  public FindPasswdActivity_ViewBinding(FindPasswdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FindPasswdActivity_ViewBinding(final FindPasswdActivity target, View source) {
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
    // This id is taken from com.bravevik.qxt.R while the others use the imported R. Whichever class
    // supplies it, the id must exist in the layout, or construction throws.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivClear, "method 'clear'");
    ivClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // clear takes no arguments, so which view it empties is up to the activity.
        target.clear();
      }
    });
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

    // Clearing each listener drops the anonymous classes that hold the activity through the final
    // target parameter.
    ivBack.setOnClickListener(null);
    ivBack = null;
    ivClear.setOnClickListener(null);
    ivClear = null;
    btObtainVerifyCode.setOnClickListener(null);
    btObtainVerifyCode = null;
  }
}
