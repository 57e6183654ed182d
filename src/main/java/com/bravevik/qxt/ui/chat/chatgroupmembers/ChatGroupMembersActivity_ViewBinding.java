package com.bravevik.qxt.ui.chat.chatgroupmembers;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ChatGroupMembersActivity.
 */
public final class ChatGroupMembersActivity_ViewBinding implements Unbinder {
  private ChatGroupMembersActivity target;

  private View btn_back;

  public ChatGroupMembersActivity_ViewBinding(ChatGroupMembersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatGroupMembersActivity_ViewBinding(final ChatGroupMembersActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    btn_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btn_back.setOnClickListener(null);
    btn_back = null;
  }
}
