/*
 * Wires three clickable views of an EditImageSendDialog, found by the ids item1, item2 and item3,
 * so that a click on any of them reaches the dialog's onTimeSpanItemClicked with the clicked view.
 * Because all three share one handler, the dialog tells the items apart by the view it receives.
 * The constructor finds and hooks the views, and unbind must follow once to remove the listeners
 * and drop every reference.
 */
package com.bravevik.qxt.view.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

public final class EditImageSendDialog_ViewBinding implements Unbinder {
  private EditImageSendDialog target;

  private View item1View;
  private View item2View;
  private View item3View;

  public EditImageSendDialog_ViewBinding(EditImageSendDialog target) {
    // Searches from the dialog window's decor view, so the dialog's content must already be in
    // that hierarchy or the lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public EditImageSendDialog_ViewBinding(final EditImageSendDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.item1, "method 'onTimeSpanItemClicked'");
    item1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item2, "method 'onTimeSpanItemClicked'");
    item2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item3, "method 'onTimeSpanItemClicked'");
    item3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call fails here, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    item1View.setOnClickListener(null);
    item1View = null;
    item2View.setOnClickListener(null);
    item2View = null;
    item3View.setOnClickListener(null);
    item3View = null;
  }
}
