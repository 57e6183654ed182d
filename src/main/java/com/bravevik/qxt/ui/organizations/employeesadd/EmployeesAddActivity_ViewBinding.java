/*
 * Connects two views of an EmployeesAddActivity layout to activity methods through Butterknife: a
 * click on ivBack calls onBackClicked and a click on tvVisit calls onVisit. The constructor looks
 * both views up under a root view and gives each a debouncing click listener. unbind later
 * detaches those listeners and drops every reference, and it may be called only once.
 */
package com.bravevik.qxt.ui.organizations.employeesadd;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class EmployeesAddActivity_ViewBinding implements Unbinder {
  private EmployeesAddActivity target;

  private View ivBackView;
  private View flVisitView;

  /**
   * Binds against the activity's window decor view, so the content view must already be set or
   * both lookups fail.
   */
  public EmployeesAddActivity_ViewBinding(EmployeesAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EmployeesAddActivity_ViewBinding(final EmployeesAddActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBackClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    // This id comes from com.bravevik.qxt.R, not the imported R, so it must exist there.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tvVisit, "method 'onVisit'");
    flVisitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVisit();
      }
    });
  }

  @Override
  public void unbind() {
    EmployeesAddActivity target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    flVisitView.setOnClickListener(null);
    flVisitView = null;
  }
}
