package com.hyphenate.easeui.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of EditImageActiivity.
 */
public final class EditImageActiivity_ViewBinding implements Unbinder {
  private EditImageActiivity target;

  private View ll_open_menu;

  private View btnCancel;

  private View clear;

  private View repeal;

  private View llColor1;

  private View llColor2;

  private View llColor3;

  private View llColor4;

  private View llSize1;

  private View llSize2;

  private View llSize3;

  private View tvSend;

  public EditImageActiivity_ViewBinding(EditImageActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditImageActiivity_ViewBinding(final EditImageActiivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_open_menu, "method 'openMenu'");
    ll_open_menu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'cancel'");
    btnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear, "method 'clear'");
    clear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    view = Utils.findRequiredView(source, R.id.repeal, "method 'repeal'");
    repeal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.repeal();
      }
    });
    view = Utils.findRequiredView(source, R.id.llColor1, "method 'setColor'");
    llColor1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setColor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llColor2, "method 'setColor'");
    llColor2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setColor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llColor3, "method 'setColor'");
    llColor3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setColor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llColor4, "method 'setColor'");
    llColor4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setColor(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSize1, "method 'setSize'");
    llSize1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSize(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSize2, "method 'setSize'");
    llSize2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSize(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSize3, "method 'setSize'");
    llSize3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSize(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSend, "method 'editOk'");
    tvSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editOk();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ll_open_menu.setOnClickListener(null);
    ll_open_menu = null;
    btnCancel.setOnClickListener(null);
    btnCancel = null;
    clear.setOnClickListener(null);
    clear = null;
    repeal.setOnClickListener(null);
    repeal = null;
    llColor1.setOnClickListener(null);
    llColor1 = null;
    llColor2.setOnClickListener(null);
    llColor2 = null;
    llColor3.setOnClickListener(null);
    llColor3 = null;
    llColor4.setOnClickListener(null);
    llColor4 = null;
    llSize1.setOnClickListener(null);
    llSize1 = null;
    llSize2.setOnClickListener(null);
    llSize2 = null;
    llSize3.setOnClickListener(null);
    llSize3 = null;
    tvSend.setOnClickListener(null);
    tvSend = null;
  }
}
