package com.bravevik.qxt.ui.chat.chatgroupqrcode;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of ChatGroupQrCodeActivity.
 */
public final class ChatGroupQrCodeActivity_ViewBinding implements Unbinder {
  private ChatGroupQrCodeActivity target;

  private View ivBack;

  public ChatGroupQrCodeActivity_ViewBinding(ChatGroupQrCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatGroupQrCodeActivity_ViewBinding(final ChatGroupQrCodeActivity target, View source) {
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
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
  }
}
