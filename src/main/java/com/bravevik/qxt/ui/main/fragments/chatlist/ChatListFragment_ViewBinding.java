package com.bravevik.qxt.ui.main.fragments.chatlist;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ChatListFragment.
 * There is no window-based constructor, so source must be its inflated view.
 */
public final class ChatListFragment_ViewBinding implements Unbinder {
  private ChatListFragment target;

  private View ivMenus;

  private View ivSearch;

  public ChatListFragment_ViewBinding(final ChatListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivMenus, "method 'onMenuClicked'");
    ivMenus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSearch, "method 'onSearchClicked'");
    ivSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivMenus.setOnClickListener(null);
    ivMenus = null;
    ivSearch.setOnClickListener(null);
    ivSearch = null;
  }
}
