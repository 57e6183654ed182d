package com.bravevik.qxt.ui.chat.chatgrouplist;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ChatGroupListActivity.
 */
public final class ChatGroupListActivity_ViewBinding implements Unbinder {
  private ChatGroupListActivity target;

  private View tvBack;

  private View tvAddChatGroup;

  public ChatGroupListActivity_ViewBinding(ChatGroupListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatGroupListActivity_ViewBinding(final ChatGroupListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvBack, "method 'onBack'");
    tvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAddChatGroup, "method 'onAddChatGroup'");
    tvAddChatGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddChatGroup();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvBack.setOnClickListener(null);
    tvBack = null;
    tvAddChatGroup.setOnClickListener(null);
    tvAddChatGroup = null;
  }
}
