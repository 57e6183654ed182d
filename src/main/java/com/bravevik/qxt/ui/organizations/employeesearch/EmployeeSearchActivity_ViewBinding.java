/*
 * Wires an EmployeeSearchActivity layout to its handlers with Butterknife: a click on
 * tvToolbarBack calls onBackClicked, and every edit of etSearch calls onKeywordsChanged. The
 * constructor keeps the looked-up views and the text watcher in fields. That lets unbind, which
 * may run only once, detach exactly what was attached.
 */
package com.bravevik.qxt.ui.organizations.employeesearch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class EmployeeSearchActivity_ViewBinding implements Unbinder {
  private EmployeeSearchActivity target;

  private View ivBackView;
  private View etSearchView;
  private TextWatcher etSearchTextWatcher;

  public EmployeeSearchActivity_ViewBinding(EmployeeSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EmployeeSearchActivity_ViewBinding(final EmployeeSearchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvToolbarBack, "method 'onBackClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.etSearch, "method 'onKeywordsChanged'");
    etSearchView = view;
    // Only onTextChanged forwards, and it passes no arguments, so the activity must read the text
    // from the field itself on each change.
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onKeywordsChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
  }

  @Override
  public void unbind() {
    EmployeeSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    etSearchView = null;
  }
}
