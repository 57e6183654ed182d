package com.bravevik.qxt.ui.mine.companyedit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of CompanyContentEditActiivity.
 */
public final class CompanyContentEditActiivity_ViewBinding implements Unbinder {
  private CompanyContentEditActiivity target;

  private View bt_back;

  private View tv_send_title1;

  public CompanyContentEditActiivity_ViewBinding(CompanyContentEditActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CompanyContentEditActiivity_ViewBinding(final CompanyContentEditActiivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_back, "method 'onBackClicked'");
    bt_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send_title1, "method 'sendClick'");
    tv_send_title1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    bt_back.setOnClickListener(null);
    bt_back = null;
    tv_send_title1.setOnClickListener(null);
    tv_send_title1 = null;
  }
}
