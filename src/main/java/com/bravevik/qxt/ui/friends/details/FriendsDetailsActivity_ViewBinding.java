/*
 * Connects three views of a FriendsDetailsActivity layout to its click handlers and detaches them
 * again. The constructor looks up each view by id, keeps it in a field and gives it a debounced
 * click listener that calls the activity. unbind clears those listeners and fields, and may run
 * only once per instance.
 */
package com.bravevik.qxt.ui.friends.details;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class FriendsDetailsActivity_ViewBinding implements Unbinder {
  private FriendsDetailsActivity target;

  private View ivMore;

  private View ivBack;

  private View tvStartChat;

  /**
   * Searches the window's decor view, so setContentView must have run before this constructor, or
   * the required lookups throw.
   */
  public FriendsDetailsActivity_ViewBinding(FriendsDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FriendsDetailsActivity_ViewBinding(final FriendsDetailsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming moreClick, if tv_cancel is absent from
    // the layout.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'moreClick'");
    ivMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.exitButton, "method 'onBack'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tv_jt, "method 'onStartChat'");
    tvStartChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other two handlers, onStartChat receives the clicked view.
        target.onStartChat(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners capture the constructor's final target parameter, so clearing them, not
    // nulling the field, is what drops the activity reference.
    ivMore.setOnClickListener(null);
    ivMore = null;
    ivBack.setOnClickListener(null);
    ivBack = null;
    tvStartChat.setOnClickListener(null);
    tvStartChat = null;
  }
}
