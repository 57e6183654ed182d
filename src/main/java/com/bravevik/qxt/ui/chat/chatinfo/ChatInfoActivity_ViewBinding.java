package com.bravevik.qxt.ui.chat.chatinfo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ChatInfoActivity.
 */
public final class ChatInfoActivity_ViewBinding implements Unbinder {
  private ChatInfoActivity target;

  private View ivBack;

  private View btnFriendInfo;

  private View vChatSilenceClickable;

  private View vClearClickable;

  public ChatInfoActivity_ViewBinding(ChatInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatInfoActivity_ViewBinding(final ChatInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBackClicked'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFriendInfo, "method 'onFriendInfo'");
    btnFriendInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFriendInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.vChatSilenceClickable, "method 'onChatSilenceClicked'");
    vChatSilenceClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatSilenceClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vClearClickable, "method 'onClearConversation'");
    vClearClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearConversation();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    btnFriendInfo.setOnClickListener(null);
    btnFriendInfo = null;
    vChatSilenceClickable.setOnClickListener(null);
    vChatSilenceClickable = null;
    vClearClickable.setOnClickListener(null);
    vClearClickable = null;
  }
}
