/*
 * Wires three clicks on the file-details screen to methods on its target: the back icon, the
 * open-file control and the more icon. The constructor looks up each view, keeps it in a field and
 * attaches a debouncing listener. Later, unbind detaches all three listeners, and it can be called
 * only once.
 */
package com.bravevik.qxt.exhx.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class ChatFileDetailsActiivity_ViewBinding implements Unbinder {
  private ChatFileDetailsActiivity target;

  private View ivBackView;

  private View btFileOpenView;

  private View ivMoreView;

  /**
   * Searches the whole window's decor view, so the activity's content must be set before this
   * runs, or the first required lookup throws.
   */
  public ChatFileDetailsActiivity_ViewBinding(ChatFileDetailsActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatFileDetailsActiivity_ViewBinding(final ChatFileDetailsActiivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    // This id resolves through com.bravevik.qxt.R, not the imported R. Changing either class
    // changes which view is found.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tv_opefile, "method 'openFile'");
    btFileOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFile();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'more'");
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target first makes a second unbind throw here instead of touching view fields that
    // are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btFileOpenView.setOnClickListener(null);
    btFileOpenView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
  }
}
