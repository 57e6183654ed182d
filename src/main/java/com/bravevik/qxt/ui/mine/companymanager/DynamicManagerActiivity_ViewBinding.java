package com.bravevik.qxt.ui.mine.companymanager;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of DynamicManagerActiivity.
 */
public final class DynamicManagerActiivity_ViewBinding implements Unbinder {
  private DynamicManagerActiivity target;

  private View back_btn;

  private View iv_more;

  public DynamicManagerActiivity_ViewBinding(DynamicManagerActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DynamicManagerActiivity_ViewBinding(final DynamicManagerActiivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackClicked'");
    back_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'click'");
    iv_more = view;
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

    back_btn.setOnClickListener(null);
    back_btn = null;
    iv_more.setOnClickListener(null);
    iv_more = null;
  }
}
