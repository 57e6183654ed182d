/*
 * Connects the back button of a SystemNoticesActivity to its onBack handler with a debounced click
 * listener, and detaches that listener in unbind.
 */
package com.bravevik.qxt.ui.notices.notice;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class SystemNoticesActivity_ViewBinding implements Unbinder {
  private SystemNoticesActivity target;

  private View viewBack;

  public SystemNoticesActivity_ViewBinding(SystemNoticesActivity target) {
    // Searches from the window's decor view, so the activity layout has to exist before binding.
    this(target, target.getWindow().getDecorView());
  }

  public SystemNoticesActivity_ViewBinding(final SystemNoticesActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ibNoticesBack, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    SystemNoticesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null the binding counts as released, and calling unbind again throws.
    this.target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
