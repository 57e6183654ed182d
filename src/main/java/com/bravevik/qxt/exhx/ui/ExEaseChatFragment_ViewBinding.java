/*
 * Connects nine tappable views of the chat fragment to handler methods on the fragment. Every
 * lookup is required, so a layout missing any of the ids makes the constructor throw, with the
 * method named in the message. Two whiteboard entries share one handler. The fields that hold the
 * views are read only by unbind, which detaches every listener.
 */
package com.bravevik.qxt.exhx.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class ExEaseChatFragment_ViewBinding implements Unbinder {
  private ExEaseChatFragment target;

  private View ivBackView;

  private View ivMenuView;

  private View ivStartPaymentChatView;

  private View llPrintScreenView;

  private View flShowWhiteBoardView;

  private View tvHintView;

  private View llOpenWhiteboardView;

  private View llOpenWhiteboardAgainView;

  private View tvRepostMuchView;

  /**
   * Fragments have no window, so unlike the activity bindings there is no one-argument form. The
   * caller passes the root view that holds all nine ids.
   */
  public ExEaseChatFragment_ViewBinding(ExEaseChatFragment target, View source) {
    this.target = target;

    View view;
    // Lookups run in this order. If a later id is missing, the views before it keep their
    // listeners, but no binding object is returned that could unbind them.
    view = Utils.findRequiredView(source, R.id.backLt, "method 'onBackClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.menuImg, "method 'onMenuClicked'");
    ivMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.imgStartPayment, "method 'onStartPaymentChat'");
    ivStartPaymentChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartPaymentChat();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.btnScreenShot, "method 'onScreenShotClicked'");
    llPrintScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenShotClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flShowWhiteBoard, "method 'onShowWhiteBoardClicked'");
    flShowWhiteBoardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowWhiteBoardClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hint, "method 'hideHint'");
    tvHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideHint();
      }
    });
    view = Utils.findRequiredView(source, R.id.llOpenWhiteboard, "method 'openWhiteboard'");
    llOpenWhiteboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openWhiteboard();
      }
    });
    // A second entry point that calls the same openWhiteboard as llOpenWhiteboard, so both views
    // lead to one code path and both ids must stay in the layout.
    view = Utils.findRequiredView(source, R.id.llOpenWhiteboardAgain, "method 'openWhiteboard'");
    llOpenWhiteboardAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openWhiteboard();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRepostMuch, "method 'doRepostList'");
    tvRepostMuchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doRepostList();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first turns a repeated unbind into an IllegalStateException here, rather
    // than a NullPointerException on the already nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The anonymous listeners capture the constructor's final target parameter, not the field, so
    // removing each listener is what stops clicks from reaching the fragment.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    ivStartPaymentChatView.setOnClickListener(null);
    ivStartPaymentChatView = null;
    llPrintScreenView.setOnClickListener(null);
    llPrintScreenView = null;
    flShowWhiteBoardView.setOnClickListener(null);
    flShowWhiteBoardView = null;
    tvHintView.setOnClickListener(null);
    tvHintView = null;
    llOpenWhiteboardView.setOnClickListener(null);
    llOpenWhiteboardView = null;
    llOpenWhiteboardAgainView.setOnClickListener(null);
    llOpenWhiteboardAgainView = null;
    tvRepostMuchView.setOnClickListener(null);
    tvRepostMuchView = null;
  }
}
