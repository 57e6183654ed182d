package com.bravevik.qxt.ui.chat.groupchatinfo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ChatGroupInfoActivity.
 */
public final class ChatGroupInfoActivity_ViewBinding implements Unbinder {
  private ChatGroupInfoActivity target;

  private View btnBack;

  private View tvMoreGroupMembers;

  private View llGroupName;

  private View vChatSilence;

  private View llGroupNickname;

  private View llClearConversation;

  private View llGroupQrCode;

  private View btnDeleteChatGroup;

  public ChatGroupInfoActivity_ViewBinding(ChatGroupInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatGroupInfoActivity_ViewBinding(final ChatGroupInfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBack'");
    btnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMoreGroupMembers, "method 'onMoreGroupMembers'");
    tvMoreGroupMembers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreGroupMembers();
      }
    });
    view = Utils.findRequiredView(source, R.id.llGroupName, "method 'onChatGroupName'");
    llGroupName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatGroupName();
      }
    });
    view = Utils.findRequiredView(source, R.id.vChatSilence, "method 'onChatSilence'");
    vChatSilence = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatSilence();
      }
    });
    view = Utils.findRequiredView(source, R.id.llGroupNickname, "method 'onChatGroupNickname'");
    llGroupNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatGroupNickname();
      }
    });
    view = Utils.findRequiredView(source, R.id.llClearConversation, "method 'onClearConversation'");
    llClearConversation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearConversation();
      }
    });
    view = Utils.findRequiredView(source, R.id.llGroupQrCode, "method 'onQrCodeClicked'");
    llGroupQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQrCodeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDeleteChatGroup, "method 'onDeleteGroupClicked'");
    btnDeleteChatGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteGroupClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnBack.setOnClickListener(null);
    btnBack = null;
    tvMoreGroupMembers.setOnClickListener(null);
    tvMoreGroupMembers = null;
    llGroupName.setOnClickListener(null);
    llGroupName = null;
    vChatSilence.setOnClickListener(null);
    vChatSilence = null;
    llGroupNickname.setOnClickListener(null);
    llGroupNickname = null;
    llClearConversation.setOnClickListener(null);
    llClearConversation = null;
    llGroupQrCode.setOnClickListener(null);
    llGroupQrCode = null;
    btnDeleteChatGroup.setOnClickListener(null);
    btnDeleteChatGroup = null;
  }
}
