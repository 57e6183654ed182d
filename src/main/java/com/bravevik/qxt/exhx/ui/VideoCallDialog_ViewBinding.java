/*
 * Routes the dialog's four call-type choices to handler methods on the dialog: voice call, video
 * call, video with an extra camera and video with a USB camera. The constructor finds each view
 * once and keeps it in a field, and unbind releases them.
 */
package com.bravevik.qxt.exhx.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the call-type choices of VideoCallDialog. Unlike the neighbouring bindings, this file
 * imports com.bravevik.qxt.R, so the unqualified ids resolve there.
 */
public final class VideoCallDialog_ViewBinding implements Unbinder {
  private VideoCallDialog target;

  private View flVoiceCallView;

  private View flVideoCallView;

  private View flVideoCallWithIpCameraView;

  private View flVideoCallWithUsbCameraView;

  /**
   * The dialog's own window supplies the decor view, so the dialog's content must be set before
   * this constructor runs.
   */
  public VideoCallDialog_ViewBinding(VideoCallDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoCallDialog_ViewBinding(final VideoCallDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup is required. The description text appears in the exception if the id is missing
    // from the dialog layout.
    view = Utils.findRequiredView(source, R.id.flVoiceCall, "method 'onVoiceCallClicked'");
    flVoiceCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceCallClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flVideoCall, "method 'onVideoCallClicked'");
    flVideoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoCallClicked();
      }
    });
    // This one id comes from com.bravevik.qxtgrb.R. A layout lacking it makes findRequiredView
    // throw and stops the remaining binding.
    view = Utils.findRequiredView(source, com.bravevik.qxtgrb.R.id.flVideoCallWithIpCamera, "method 'onVideoCallWithExtraCamera'");
    // The field is named after an IP camera, while its click calls onVideoCallWithExtraCamera.
    flVideoCallWithIpCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoCallWithExtraCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.flVideoCallWithUsbCamera, "method 'onVideoCallWithUsbCamera'");
    flVideoCallWithUsbCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoCallWithUsbCamera();
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated unbind is rejected here, because the first call already nulled target and every
    // view field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching each listener drops its reference to the dialog, which it captured at
    // construction.
    flVoiceCallView.setOnClickListener(null);
    flVoiceCallView = null;
    flVideoCallView.setOnClickListener(null);
    flVideoCallView = null;
    flVideoCallWithIpCameraView.setOnClickListener(null);
    flVideoCallWithIpCameraView = null;
    flVideoCallWithUsbCameraView.setOnClickListener(null);
    flVideoCallWithUsbCameraView = null;
  }
}
