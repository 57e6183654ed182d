package com.bravevik.qxt.ui.dynamic.allcompany;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of DynamicAllActiivity.
 */
public final class DynamicAllActiivity_ViewBinding implements Unbinder {
  private DynamicAllActiivity target;

  private View iv_back;

  private View btnAdd;

  public DynamicAllActiivity_ViewBinding(DynamicAllActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DynamicAllActiivity_ViewBinding(final DynamicAllActiivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClicked'");
    iv_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAdd, "method 'click'");
    btnAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    iv_back.setOnClickListener(null);
    iv_back = null;
    btnAdd.setOnClickListener(null);
    btnAdd = null;
  }
}
