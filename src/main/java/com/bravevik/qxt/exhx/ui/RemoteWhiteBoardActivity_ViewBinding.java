/*
 * Binds four clicks of the remote whiteboard activity: the voice toggle, shrink, back and the
 * screen capture control. Each goes through a debouncing listener to a method on the activity.
 * Views come from the window's decor view unless a source view is given, and unbind releases them.
 */
package com.bravevik.qxt.exhx.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class RemoteWhiteBoardActivity_ViewBinding implements Unbinder {
  private RemoteWhiteBoardActivity target;

  private View ivVoiceView;

  private View ivShrinkView;

  private View ivBackView;

  private View llPrintScreenView;

  /**
   * Uses the decor view as the search root, so the content view must already be set for all four
   * required lookups to succeed.
   */
  public RemoteWhiteBoardActivity_ViewBinding(RemoteWhiteBoardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RemoteWhiteBoardActivity_ViewBinding(final RemoteWhiteBoardActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivVoice, "method 'setVoiceState'");
    ivVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setVoiceState();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivShrink, "method 'shrink'");
    ivShrinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shrink();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // tvRecod comes from com.bravevik.qxt.R, while the other ids use the imported
    // com.bravevik.qxtgrb.R.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tvRecod, "method 'getScreen'");
    // The field name says print screen, but it holds the tvRecod view, whose click calls
    // getScreen.
    llPrintScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getScreen();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws here, before any view field, by then null, is dereferenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivVoiceView.setOnClickListener(null);
    ivVoiceView = null;
    ivShrinkView.setOnClickListener(null);
    ivShrinkView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    llPrintScreenView.setOnClickListener(null);
    llPrintScreenView = null;
  }
}
