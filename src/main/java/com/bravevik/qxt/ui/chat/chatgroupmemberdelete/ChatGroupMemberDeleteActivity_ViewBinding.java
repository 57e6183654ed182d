package com.bravevik.qxt.ui.chat.chatgroupmemberdelete;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers and the text watchers of ChatGroupMemberDeleteActivity.
 */
public final class ChatGroupMemberDeleteActivity_ViewBinding implements Unbinder {
  private ChatGroupMemberDeleteActivity target;

  private View btBack;

  private View btFinish;

  private View etSearch;

  private TextWatcher etSearchTextWatcher;

  public ChatGroupMemberDeleteActivity_ViewBinding(ChatGroupMemberDeleteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatGroupMemberDeleteActivity_ViewBinding(final ChatGroupMemberDeleteActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btBack, "method 'doBack'");
    btBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doBack();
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
    view = Utils.findRequiredView(source, R.id.etSearch, "method 'doSearch'");
    etSearch = view;
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.doSearch();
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

    btBack.setOnClickListener(null);
    btBack = null;
    btFinish.setOnClickListener(null);
    btFinish = null;
    ((TextView) etSearch).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    etSearch = null;
  }
}
