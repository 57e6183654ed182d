/*
 * Wires three views of a CompanyJoinActivity layout to the activity: two debounced click targets
 * and a search field whose every text change calls onSearchTextChanged. The constructor finds each
 * view in a source view and keeps it in a field, so unbind can detach the same listeners later and
 * drop the references; unbind may run only once.
 */
package com.bravevik.qxt.ui.mine.joincompany;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class CompanyJoinActivity_ViewBinding implements Unbinder {
  private CompanyJoinActivity target;

  private View viewCreate;

  private View viewBack;

  private View viewSearch;

  private TextWatcher viewSearchTextWatcher;

  public CompanyJoinActivity_ViewBinding(CompanyJoinActivity target) {
    // With no source given, views are looked up under the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public CompanyJoinActivity_ViewBinding(final CompanyJoinActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, naming the quoted handler in its message, so
    // a missing view fails at bind time instead of on click.
    view = Utils.findRequiredView(source, R.id.tv_create, "method 'click'");
    viewCreate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ibBack, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.etSearch, "method 'onSearchTextChanged'");
    viewSearch = view;
    // Kept in a field because removeTextChangedListener needs the very instance that was added.
    viewSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSearchTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewSearchTextWatcher);
  }

  @Override
  public void unbind() {
    CompanyJoinActivity target = this.target;
    // target doubles as the bound flag: a second unbind throws here before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewCreate.setOnClickListener(null);
    viewCreate = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    ((TextView) viewSearch).removeTextChangedListener(viewSearchTextWatcher);
    viewSearchTextWatcher = null;
    viewSearch = null;
  }
}
