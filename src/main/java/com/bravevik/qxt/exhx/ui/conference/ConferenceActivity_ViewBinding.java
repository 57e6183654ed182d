/*
 * Connects seven clickable views in the conference screen to ConferenceActivity.onClick, and
 * removes those connections in unbind. The constructor finds each view by id under a root view. It
 * keeps the view in a field and gives it a debouncing click listener that forwards to the
 * activity. unbind reverses every step and may run only once.
 */
package com.bravevik.qxt.exhx.ui.conference;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

/**
 * Keeps the target and each bound view so that unbind can detach exactly the listeners this
 * constructor attached.
 */
public final class ConferenceActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and it then also serves as the "already unbound" flag that makes a
   * second unbind throw.
   */
  private ConferenceActivity target;

  private View llSwitchCameraView;

  private View llVoiceTransferView;

  private View llVideoTransferView;

  private View llMuteView;

  private View llInviteFriendsView;

  private View ivHangUpView;

  private View ivExitFullscreenView;

  /**
   * Searches from the window's decor view, so the activity's layout must already be set; otherwise
   * findRequiredView cannot locate the ids.
   */
  public ConferenceActivity_ViewBinding(ConferenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ConferenceActivity_ViewBinding(final ConferenceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the "onClick" method when the id is absent,
    // so a layout without any of these seven ids cannot be bound.
    view = Utils.findRequiredView(source, R.id.llSwitchCamera, "method 'onClick'");
    llSwitchCameraView = view;
    // All seven listeners call the same onClick, so the activity must tell the sources apart by
    // the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llVoiceTransfer, "method 'onClick'");
    llVoiceTransferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llVideoTransfer, "method 'onClick'");
    llVideoTransferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llMute, "method 'onClick'");
    llMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llInviteFriends, "method 'onClick'");
    llInviteFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivHangUp, "method 'onClick'");
    ivHangUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivExitFullscreen, "method 'onClick'");
    ivExitFullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each anonymous listener captures target, so clearing the listeners stops these views from
    // keeping the activity reachable after unbind.
    llSwitchCameraView.setOnClickListener(null);
    llSwitchCameraView = null;
    llVoiceTransferView.setOnClickListener(null);
    llVoiceTransferView = null;
    llVideoTransferView.setOnClickListener(null);
    llVideoTransferView = null;
    llMuteView.setOnClickListener(null);
    llMuteView = null;
    llInviteFriendsView.setOnClickListener(null);
    llInviteFriendsView = null;
    ivHangUpView.setOnClickListener(null);
    ivHangUpView = null;
    ivExitFullscreenView.setOnClickListener(null);
    ivExitFullscreenView = null;
  }
}
