package com.bravevik.qxt.fragmentsbak.chatlist;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ChatlistFragmentBak.
 * There is no window-based constructor, so source must be its inflated view.
 */
public final class ChatlistFragmentBak_ViewBinding implements Unbinder {
  private ChatlistFragmentBak target;

  private View btnReleasePush;

  public ChatlistFragmentBak_ViewBinding(final ChatlistFragmentBak target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnReleasePush, "method 'onReleaseClicked'");
    btnReleasePush = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReleaseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnReleasePush.setOnClickListener(null);
    btnReleasePush = null;
  }
}
