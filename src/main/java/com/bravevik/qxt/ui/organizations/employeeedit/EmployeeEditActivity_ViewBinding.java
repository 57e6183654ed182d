/*
 * Attaches debounced click listeners from four views of an EmployeeEditActivity (back, finish,
 * professions row and delete-from-company) to the matching activity handlers. Each view is found
 * by id under the source view and kept in a field; unbind removes the four listeners in the same
 * order and drops the references, and may be called only once.
 */
package com.bravevik.qxt.ui.organizations.employeeedit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class EmployeeEditActivity_ViewBinding implements Unbinder {
  private EmployeeEditActivity target;

  private View viewBack;

  private View viewFinish;

  private View viewProfessions;

  private View viewDeleteFromCompany;

  public EmployeeEditActivity_ViewBinding(EmployeeEditActivity target) {
    // Falls back to the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public EmployeeEditActivity_ViewBinding(final EmployeeEditActivity target, View source) {
    this.target = target;

    View view;
    // A missing ivBack throws at once, naming onBack, and no later view is bound.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFinish, "method 'onFinish'");
    viewFinish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFinish();
      }
    });
    // llProfessions is looked up through com.bravevik.qxt.R, unlike the other ids here.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llProfessions, "method 'onProfessions'");
    viewProfessions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfessions();
      }
    });
    // Deletion runs only through onDeleteEmployeeClicked; debouncing stops a fast double tap from
    // calling it twice in a row.
    view = Utils.findRequiredView(source, R.id.tvDeleteFromCompany, "method 'onDeleteEmployeeClicked'");
    viewDeleteFromCompany = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteEmployeeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EmployeeEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target marks whether the binding is live; nulling it first makes a repeat unbind throw
    // before any view is touched.
    this.target = null;

    // Each listener is set to null before its field is cleared, so the view no longer holds a
    // reference back to the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewFinish.setOnClickListener(null);
    viewFinish = null;
    viewProfessions.setOnClickListener(null);
    viewProfessions = null;
    viewDeleteFromCompany.setOnClickListener(null);
    viewDeleteFromCompany = null;
  }
}
