package com.bravevik.qxt.ui.screenshot;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ScreenShotActivity.
 */
public final class ScreenShotActivity_ViewBinding implements Unbinder {
  private ScreenShotActivity target;

  private View ivClose;

  private View tvSend;

  public ScreenShotActivity_ViewBinding(ScreenShotActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScreenShotActivity_ViewBinding(final ScreenShotActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onCloseClicked'");
    ivClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSend, "method 'onSendClicked'");
    tvSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivClose.setOnClickListener(null);
    ivClose = null;
    tvSend.setOnClickListener(null);
    tvSend = null;
  }
}
