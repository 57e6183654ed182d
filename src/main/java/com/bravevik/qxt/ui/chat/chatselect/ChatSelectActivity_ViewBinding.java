package com.bravevik.qxt.ui.chat.chatselect;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ChatSelectActivity.
 */
public final class ChatSelectActivity_ViewBinding implements Unbinder {
  private ChatSelectActivity target;

  private View ivBack;

  private View ivNewChat;

  private View btFinish;

  public ChatSelectActivity_ViewBinding(ChatSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatSelectActivity_ViewBinding(final ChatSelectActivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.ivNewChat, "method 'onCreateConversation'");
    ivNewChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateConversation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btFinish, "method 'onFinishedClicked'");
    btFinish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishedClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    ivNewChat.setOnClickListener(null);
    ivNewChat = null;
    btFinish.setOnClickListener(null);
    btFinish = null;
  }
}
