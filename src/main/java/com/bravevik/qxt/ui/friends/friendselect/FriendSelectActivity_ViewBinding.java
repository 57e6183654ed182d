/*
 * Attaches debounced click listeners to three views of a FriendSelectActivity layout. They forward
 * back, close-search-result and finish clicks to the activity, and unbind removes them. All three
 * ids must be present, because each lookup is required.
 */
package com.bravevik.qxt.ui.friends.friendselect;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class FriendSelectActivity_ViewBinding implements Unbinder {
  private FriendSelectActivity target;

  private View ivBack;

  private View vCloseSearchResult;

  private View btFinish;

  /**
   * Binds against the window decor view, which works only once the activity's content view is set.
   */
  public FriendSelectActivity_ViewBinding(FriendSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FriendSelectActivity_ViewBinding(final FriendSelectActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onBackClicked'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vCloseSearchResult, "method 'onSearchResultPanClicked'");
    vCloseSearchResult = view;
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // been handled, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchResultPanClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btFinish, "method 'onFinishClicked'");
    btFinish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind. Since target is nulled right after, the check trips on any
    // repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    vCloseSearchResult.setOnClickListener(null);
    vCloseSearchResult = null;
    btFinish.setOnClickListener(null);
    btFinish = null;
  }
}
