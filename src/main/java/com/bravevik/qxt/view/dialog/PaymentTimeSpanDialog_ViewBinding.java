/*
 * Binds the five time-span option views of a PaymentTimeSpanDialog, with ids flTimeSpan0, 10, 20,
 * 30 and 60, to the single handler onTimeSpanItemClicked. That handler receives the clicked view
 * and must tell the choices apart itself. Each view is looked up, stored so it can be unbound
 * later, and given its own debouncing listener. Binding happens once in the constructor and is
 * undone once by unbind.
 */
package com.bravevik.qxt.view.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

public final class PaymentTimeSpanDialog_ViewBinding implements Unbinder {
  private PaymentTimeSpanDialog target;

  private View flTimeSpan0View;
  private View flTimeSpan10View;
  private View flTimeSpan20View;
  private View flTimeSpan30View;
  private View flTimeSpan60View;

  /**
   * This convenience form searches from the dialog window's decor view, so the layout must be set
   * before the binding is built.
   */
  public PaymentTimeSpanDialog_ViewBinding(PaymentTimeSpanDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public PaymentTimeSpanDialog_ViewBinding(final PaymentTimeSpanDialog target, View source) {
    this.target = target;

    View view;
    // The third argument only names the target method in the exception that is thrown when the id
    // is missing.
    view = Utils.findRequiredView(source, R.id.flTimeSpan0, "method 'onTimeSpanItemClicked'");
    flTimeSpan0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flTimeSpan10, "method 'onTimeSpanItemClicked'");
    flTimeSpan10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flTimeSpan20, "method 'onTimeSpanItemClicked'");
    flTimeSpan20View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flTimeSpan30, "method 'onTimeSpanItemClicked'");
    flTimeSpan30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flTimeSpan60, "method 'onTimeSpanItemClicked'");
    flTimeSpan60View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once: target is set to null next, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener captures the dialog, so clearing the listeners frees the dialog from the
    // option views.
    flTimeSpan0View.setOnClickListener(null);
    flTimeSpan0View = null;
    flTimeSpan10View.setOnClickListener(null);
    flTimeSpan10View = null;
    flTimeSpan20View.setOnClickListener(null);
    flTimeSpan20View = null;
    flTimeSpan30View.setOnClickListener(null);
    flTimeSpan30View = null;
    flTimeSpan60View.setOnClickListener(null);
    flTimeSpan60View = null;
  }
}
