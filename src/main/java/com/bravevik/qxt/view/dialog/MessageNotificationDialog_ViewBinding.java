/*
 * Hooks the vibrator, ringtone and mute options of a MessageNotificationDialog to one handler,
 * onTimeSpanItemClicked, and passes it the clicked view so the dialog can branch on its id. The
 * constructor needs a hierarchy that holds all three ids. unbind then detaches the listeners and
 * clears the fields, and it may run only once.
 */
package com.bravevik.qxt.view.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

public final class MessageNotificationDialog_ViewBinding implements Unbinder {
  private MessageNotificationDialog target;

  private View flVibratorView;
  private View flRingtoneView;
  private View flMuteView;

  public MessageNotificationDialog_ViewBinding(MessageNotificationDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageNotificationDialog_ViewBinding(final MessageNotificationDialog target,
                                               View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.flVibrator, "method 'onTimeSpanItemClicked'");
    flVibratorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flRingtone, "method 'onTimeSpanItemClicked'");
    flRingtoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
    // The layout id here is flNute, and the view it finds is kept as flMuteView, so unbind clears
    // this same view.
    view = Utils.findRequiredView(source, R.id.flNute, "method 'onTimeSpanItemClicked'");
    flMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeSpanItemClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each anonymous listener holds the dialog, so removing the listeners keeps the views from
    // holding it reachable.
    flVibratorView.setOnClickListener(null);
    flVibratorView = null;
    flRingtoneView.setOnClickListener(null);
    flRingtoneView = null;
    flMuteView.setOnClickListener(null);
    flMuteView = null;
  }
}
