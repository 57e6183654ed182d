/*
 * Links eight controls of the voice call screen to methods on the activity: hang-up, reject,
 * accept, silence, speaker, recording, floating window and whiteboard. The constructor finds each
 * required view in the source tree, keeps it and installs a debouncing listener. Unbind removes
 * the listeners once and rejects a second call. Construction throws at the first missing id,
 * leaving the earlier views with their listeners already set.
 */
package com.bravevik.qxt.exhx.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class VoiceCallActivity_ViewBinding implements Unbinder {
  private VoiceCallActivity target;

  private View llHangupView;

  private View llRejectView;

  private View llAcceptView;

  private View llSilenceView;

  private View llSpeakerOutView;

  private View llRecordVoiceView;

  private View ivTurningToFloatWindowView;

  private View flShowWhiteBoardView;

  /**
   * Defaults the search root to the window's decor view, which holds the views only after the call
   * layout is set.
   */
  public VoiceCallActivity_ViewBinding(VoiceCallActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VoiceCallActivity_ViewBinding(final VoiceCallActivity target, View source) {
    this.target = target;

    View view;
    // Unlike the video call binding, this hang-up control calls onHangUpClicked, spelled with a
    // single d.
    view = Utils.findRequiredView(source, R.id.llHangup, "method 'onHangUpClicked'");
    llHangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHangUpClicked();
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
    // The llRecordVoice view calls onRecordVideoClicked, the same handler name the video call
    // binding uses for its recording control.
    view = Utils.findRequiredView(source, R.id.llRecordVoice, "method 'onRecordVideoClicked'");
    llRecordVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordVideoClicked();
      }
    });
    // ivTurningToFloatWindow resolves through com.bravevik.qxt.R. The rest resolve through the
    // imported com.bravevik.qxtgrb.R.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivTurningToFloatWindow, "method 'onTurningToFloatWindow'");
    ivTurningToFloatWindowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTurningToFloatWindow();
      }
    });
    // Here the whiteboard control is flShowWhiteBoard, as in the chat fragment binding, while the
    // video call binding uses btnShowWhiteBoard.
    view = Utils.findRequiredView(source, R.id.flShowWhiteBoard, "method 'onShowWhiteBoardClicked'");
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
    // The target check runs before any field access, so a repeated unbind fails with a clear
    // message instead of a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener captures the final target parameter, so clearing the listeners is what stops
    // later clicks from calling into the activity after unbinding.
    llHangupView.setOnClickListener(null);
    llHangupView = null;
    llRejectView.setOnClickListener(null);
    llRejectView = null;
    llAcceptView.setOnClickListener(null);
    llAcceptView = null;
    llSilenceView.setOnClickListener(null);
    llSilenceView = null;
    llSpeakerOutView.setOnClickListener(null);
    llSpeakerOutView = null;
    llRecordVoiceView.setOnClickListener(null);
    llRecordVoiceView = null;
    ivTurningToFloatWindowView.setOnClickListener(null);
    ivTurningToFloatWindowView = null;
    flShowWhiteBoardView.setOnClickListener(null);
    flShowWhiteBoardView = null;
  }
}
