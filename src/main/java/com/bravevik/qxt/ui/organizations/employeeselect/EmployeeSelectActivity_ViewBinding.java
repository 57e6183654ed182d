/*
 * Binds three click targets in an EmployeeSelectActivity layout with Butterknife: btBack calls
 * onBackClicked, vCloseSearchResult calls onSearchResultPanClicked and btFinish calls
 * onFinishClicked. Each view is found under the given root and must be present. Each gets a
 * debouncing listener, and the view is stored so unbind can clear it.
 */
package com.bravevik.qxt.ui.organizations.employeeselect;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class EmployeeSelectActivity_ViewBinding implements Unbinder {
  private EmployeeSelectActivity target;

  /**
   * Holds the btBack view despite its name.
   */
  private View ivBackView;
  private View vCloseSearchResultView;
  private View btFinishView;

  public EmployeeSelectActivity_ViewBinding(EmployeeSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id; a missing id makes findRequiredView throw with the
   * quoted method name in its message.
   */
  public EmployeeSelectActivity_ViewBinding(final EmployeeSelectActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btBack, "method 'onBackClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vCloseSearchResult, "method 'onSearchResultPanClicked'");
    vCloseSearchResultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchResultPanClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btFinish, "method 'onFinishClicked'");
    btFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EmployeeSelectActivity target = this.target;
    // Guards against a second unbind, which would otherwise reach the view fields after they were
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    vCloseSearchResultView.setOnClickListener(null);
    vCloseSearchResultView = null;
    btFinishView.setOnClickListener(null);
    btFinishView = null;
  }
}
