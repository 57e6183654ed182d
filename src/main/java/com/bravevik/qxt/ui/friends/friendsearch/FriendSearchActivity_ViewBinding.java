/*
 * Wires a FriendSearchActivity layout. A back view gets a debounced click listener that calls
 * onBack, and a search field gets a TextWatcher that calls onSearchTextChanged on each text
 * change. The watcher is kept in a field so unbind can remove that same instance.
 */
package com.bravevik.qxt.ui.friends.friendsearch;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class FriendSearchActivity_ViewBinding implements Unbinder {
  private FriendSearchActivity target;

  private View ivBack;

  private View etSearch;

  private TextWatcher etSearchTextWatcher;

  public FriendSearchActivity_ViewBinding(FriendSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FriendSearchActivity_ViewBinding(final FriendSearchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivToolbarIconLeft, "method 'onBack'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // The view with this id must be a TextView or a subclass, since it is cast below. Any other
    // type throws ClassCastException during construction.
    view = Utils.findRequiredView(source, R.id.etSearch, "method 'onSearchTextChanged'");
    etSearch = view;
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // No text or range is passed on, so the activity must read the field itself.
        target.onSearchTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    ((TextView) etSearch).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    etSearch = null;
  }
}
