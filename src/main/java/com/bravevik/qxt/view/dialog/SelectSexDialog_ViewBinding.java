/*
 * Routes clicks on the man and woman options of a SelectSexDialog, ids flMan and flWoman, through
 * debouncing listeners to onTimeSpanItemClicked with the clicked view. unbind reverses this once
 * by clearing the listeners and the stored views.
 */
package com.bravevik.qxt.view.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

public final class SelectSexDialog_ViewBinding implements Unbinder {
  private SelectSexDialog target;

  private View flManView;
  private View flWomanView;

  public SelectSexDialog_ViewBinding(SelectSexDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectSexDialog_ViewBinding(final SelectSexDialog target, View source) {
    this.target = target;

    View view;
    // Both options share one handler, so the dialog must read the view it is passed to learn which
    // option was picked.
    view = Utils.findRequiredView(source, R.id.flMan, "method 'onTimeSpanItemClicked'");
    flManView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flWoman, "method 'onTimeSpanItemClicked'");
    flWomanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a repeat call, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    flManView.setOnClickListener(null);
    flManView = null;
    flWomanView.setOnClickListener(null);
    flWomanView = null;
  }
}
