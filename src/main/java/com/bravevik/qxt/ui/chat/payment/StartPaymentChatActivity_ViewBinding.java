package com.bravevik.qxt.ui.chat.payment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of StartPaymentChatActivity.
 */
public final class StartPaymentChatActivity_ViewBinding implements Unbinder {
  private StartPaymentChatActivity target;

  private View back;

  private View time_span;

  private View expanses;

  public StartPaymentChatActivity_ViewBinding(StartPaymentChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StartPaymentChatActivity_ViewBinding(final StartPaymentChatActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClicked'");
    back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.time_span, "method 'showTimeSpan'");
    time_span = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTimeSpan();
      }
    });
    view = Utils.findRequiredView(source, R.id.expanses, "method 'showExpanses'");
    expanses = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showExpanses();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    back.setOnClickListener(null);
    back = null;
    time_span.setOnClickListener(null);
    time_span = null;
    expanses.setOnClickListener(null);
    expanses = null;
  }
}
