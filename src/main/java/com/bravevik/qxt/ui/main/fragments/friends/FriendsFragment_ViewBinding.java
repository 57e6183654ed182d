package com.bravevik.qxt.ui.main.fragments.friends;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of FriendsFragment.
 * There is no window-based constructor, so source must be its inflated view.
 */
public final class FriendsFragment_ViewBinding implements Unbinder {
  private FriendsFragment target;

  private View ivMenu;

  private View etSearchValue;

  public FriendsFragment_ViewBinding(final FriendsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivMenu, "method 'onMenuClicked'");
    ivMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.etSearchValue, "method 'onSearchClicked'");
    etSearchValue = view;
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

    ivMenu.setOnClickListener(null);
    ivMenu = null;
    etSearchValue.setOnClickListener(null);
    etSearchValue = null;
  }
}
