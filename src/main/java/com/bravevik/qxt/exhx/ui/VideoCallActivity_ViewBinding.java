/*
 * Attaches handlers to eleven controls of the video call screen: hang-up, reject, accept, camera
 * switch, silence, speaker, recording, screenshot, a mask, the floating window and the whiteboard.
 * The constructor resolves each id as a required view in the source tree, stores it and sets a
 * debouncing listener that forwards the click to the activity. The fields exist so that unbind can
 * later drop each listener. Any missing id aborts construction with an IllegalStateException
 * naming the handler.
 */
package com.bravevik.qxt.exhx.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class VideoCallActivity_ViewBinding implements Unbinder {
  private VideoCallActivity target;

  private View llHangupView;

  private View llRejectView;

  private View llAcceptView;

  private View llSwitchCameraView;

  private View llSilenceView;

  private View llSpeakerOutView;

  private View llRecordVideoView;

  private View llScreenShotView;

  private View clMaskView;

  private View ivTurningToFloatWindowView;

  private View flShowWhiteBoardView;

  /**
   * Takes the activity's window decor view as the search root, so the call layout must be inflated
   * first.
   */
  public VideoCallActivity_ViewBinding(VideoCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoCallActivity_ViewBinding(final VideoCallActivity target, View source) {
    this.target = target;

    View view;
    // The description string appears only in the exception message when the id is absent; here it
    // names onHangUpClickedd, the method the listener calls.
    view = Utils.findRequiredView(source, R.id.llHangup, "method 'onHangUpClickedd'");
    llHangupView = view;
    // Butterknife's DebouncingOnClickListener drops further clicks on any debounced view until a
    // post back to the main thread re-enables them. So two taps in quick succession, even on
    // different buttons here, run only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHangUpClickedd();
      }
    });
    view = Utils.findRequiredView(source, R.id.llReject, "method 'onRejectClicked'");
    llRejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRejectClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llAccept, "method 'onAnswerClicked'");
    llAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAnswerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSwitchCamera, "method 'onSwitchCameraClicked'");
    llSwitchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchCameraClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSilence, "method 'onSilenceClicked'");
    llSilenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSilenceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSpeakerOut, "method 'onSpeekerOnClicked'");
    llSpeakerOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeekerOnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llRecordVideo, "method 'onRecordVideoClicked'");
    llRecordVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordVideoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.llScreenShot, "method 'onScreenShotClicked'");
    llScreenShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenShotClicked();
      }
    });
    // mask and ivTurnToFloat resolve through com.bravevik.qxt.R. The other ids use the
    // imported com.bravevik.qxtgrb.R.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.mask, "method 'onMaskClicked'");
    // Setting a listener also makes the mask view clickable, so it consumes the taps it receives.
    clMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaskClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivTurnToFloat, "method 'onTurningToFloatWindow'");
    ivTurningToFloatWindowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTurningToFloatWindow();
      }
    });
    // The btnShowWhiteBoard view is stored in flShowWhiteBoardView. The voice call binding uses
    // the flShowWhiteBoard id for the same handler.
    view = Utils.findRequiredView(source, R.id.btnShowWhiteBoard, "method 'onShowWhiteBoardClicked'");
    flShowWhiteBoardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowWhiteBoardClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Once target is null, any further unbind fails here instead of on the emptied view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners matters because each one holds the constructor's target parameter.
    // Nulling the field alone would leave the activity reachable from these views.
    llHangupView.setOnClickListener(null);
    llHangupView = null;
    llRejectView.setOnClickListener(null);
    llRejectView = null;
    llAcceptView.setOnClickListener(null);
    llAcceptView = null;
    llSwitchCameraView.setOnClickListener(null);
    llSwitchCameraView = null;
    llSilenceView.setOnClickListener(null);
    llSilenceView = null;
    llSpeakerOutView.setOnClickListener(null);
    llSpeakerOutView = null;
    llRecordVideoView.setOnClickListener(null);
    llRecordVideoView = null;
    llScreenShotView.setOnClickListener(null);
    llScreenShotView = null;
    clMaskView.setOnClickListener(null);
    clMaskView = null;
    ivTurningToFloatWindowView.setOnClickListener(null);
    ivTurningToFloatWindowView = null;
    flShowWhiteBoardView.setOnClickListener(null);
    flShowWhiteBoardView = null;
  }
}
