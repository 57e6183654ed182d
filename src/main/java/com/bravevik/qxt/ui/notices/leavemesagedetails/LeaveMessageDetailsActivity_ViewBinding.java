/*
 * Binds the apply, back and send-apply views of a LeaveMessageDetailsActivity to showSoft, back
 * and ivSendApply through debounced click listeners. The found views stay in fields until unbind
 * removes their listeners and nulls them, and a second unbind throws.
 */
package com.bravevik.qxt.ui.notices.leavemesagedetails;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class LeaveMessageDetailsActivity_ViewBinding implements Unbinder {
  private LeaveMessageDetailsActivity target;

  private View viewApply;

  private View viewBack;

  private View viewSendApply;

  public LeaveMessageDetailsActivity_ViewBinding(LeaveMessageDetailsActivity target) {
    // Uses the window's decor view as the search root, so setContentView must have run before
    // this.
    this(target, target.getWindow().getDecorView());
  }

  public LeaveMessageDetailsActivity_ViewBinding(final LeaveMessageDetailsActivity target,
      View source) {
    this.target = target;

    View view;
    // The quoted text only labels the handler in the exception thrown when tvApply is absent.
    view = Utils.findRequiredView(source, R.id.tvApply, "method 'showSoft'");
    viewApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSoft();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Debouncing drops a rapid second tap, so ivSendApply is not run twice for one double tap.
    view = Utils.findRequiredView(source, R.id.ivSendApply, "method 'ivSendApply'");
    viewSendApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ivSendApply();
      }
    });
  }

  @Override
  public void unbind() {
    LeaveMessageDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns any later unbind call into an IllegalStateException.
    this.target = null;

    viewApply.setOnClickListener(null);
    viewApply = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSendApply.setOnClickListener(null);
    viewSendApply = null;
  }
}
