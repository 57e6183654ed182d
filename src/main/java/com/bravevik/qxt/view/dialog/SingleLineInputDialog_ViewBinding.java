/*
 * Connects a SingleLineInputDialog's commit view, kept as tvOkView, to onOkClicked, and its close
 * icon ivClose, kept as tvCancelView, to onCancelClicked. Unlike the option dialogs, these
 * handlers take no view argument. unbind may run only once, and it detaches both listeners.
 */
package com.bravevik.qxt.view.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

public final class SingleLineInputDialog_ViewBinding implements Unbinder {
  private SingleLineInputDialog target;

  private View tvOkView;
  private View tvCancelView;

  public SingleLineInputDialog_ViewBinding(SingleLineInputDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public SingleLineInputDialog_ViewBinding(final SingleLineInputDialog target, View source) {
    this.target = target;

    View view;
    // Throws if tvCommit is absent from the layout instead of returning null.
    view = Utils.findRequiredView(source, R.id.tvCommit, "method 'onOkClicked'");
    tvOkView = view;
    // The debouncing listener drops quick repeated taps, so a double tap does not call onOkClicked
    // twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onCancelClicked'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners removes the two views' hold on the dialog through the captured
    // target.
    tvOkView.setOnClickListener(null);
    tvOkView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
