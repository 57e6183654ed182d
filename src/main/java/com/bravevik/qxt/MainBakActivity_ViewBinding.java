package com.bravevik.qxt;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


/**
 * Binds the click handlers of MainBakActivity.
 */
public final class MainBakActivity_ViewBinding implements Unbinder {
  private MainBakActivity target;

  private View flChatMenu;

  private View flMineMenu;

  public MainBakActivity_ViewBinding(MainBakActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainBakActivity_ViewBinding(final MainBakActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.flChatMenu, "method 'onClick'");
    flChatMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flMineMenu, "method 'onClick'");
    flMineMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    flChatMenu.setOnClickListener(null);
    flChatMenu = null;
    flMineMenu.setOnClickListener(null);
    flMineMenu = null;
  }
}
