/*
 * Connects a MultiLineInputDialog's commit view to onOkClicked and its close icon to
 * onCancelClicked, each behind a debouncing click listener. The field names differ from the ids:
 * tvOkView holds tvCommit and tvCancelView holds ivClose.
 */
package com.bravevik.qxt.view.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

public final class MultiLineInputDialog_ViewBinding implements Unbinder {
  private MultiLineInputDialog target;

  private View tvOkView;
  private View tvCancelView;

  public MultiLineInputDialog_ViewBinding(MultiLineInputDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public MultiLineInputDialog_ViewBinding(final MultiLineInputDialog target, View source) {
    this.target = target;

    View view;
    // Throws if tvCommit is absent from the layout rather than returning null.
    view = Utils.findRequiredView(source, R.id.tvCommit, "method 'onOkClicked'");
    tvOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    // As with tvCommit, a missing ivClose throws, and the quoted method name appears in the
    // message.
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
    // Guards against a second unbind: once target is null, a later call throws here instead of
    // failing on the cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvOkView.setOnClickListener(null);
    tvOkView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
