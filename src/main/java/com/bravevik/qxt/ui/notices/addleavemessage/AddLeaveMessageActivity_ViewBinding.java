/*
 * Hooks three views of an AddLeaveMessageActivity (back, profession row and send) to the
 * activity's handlers with debounced click listeners. Each view is found by id in the source view
 * and stored, so unbind can clear all three listeners and references; unbind throws if called a
 * second time.
 */
package com.bravevik.qxt.ui.notices.addleavemessage;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class AddLeaveMessageActivity_ViewBinding implements Unbinder {
  private AddLeaveMessageActivity target;

  private View viewBack;

  private View viewProfession;

  private View viewSend;

  public AddLeaveMessageActivity_ViewBinding(AddLeaveMessageActivity target) {
    // Source defaults to the window's decor view, which holds the activity's whole layout once it
    // is set.
    this(target, target.getWindow().getDecorView());
  }

  public AddLeaveMessageActivity_ViewBinding(final AddLeaveMessageActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the back view is missing, so the rows below are only looked up after it is found.
    view = Utils.findRequiredView(source, R.id.back, "method 'backClick$app_qxtRelease'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backClick$app_qxtRelease();
      }
    });
    // rl_profession and tv_send are looked up through com.bravevik.qxt.R, and back through
    // com.bravevik.qxtgrb.R.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.rl_profession, "method 'selectProfession'");
    viewProfession = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectProfession();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tv_send, "method 'sendClick$app_qxtRelease'");
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendClick$app_qxtRelease();
      }
    });
  }

  @Override
  public void unbind() {
    AddLeaveMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the views are cleared, which makes any later unbind call fail fast.
    this.target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewProfession.setOnClickListener(null);
    viewProfession = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
