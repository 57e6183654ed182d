package com.bravevik.qxt.ui.main.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of MineFragment.
 * There is no window-based constructor, so source must be its inflated view.
 */
public final class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  private View tv_goto_certification;

  private View vUserDetailsTouchableRight;

  private View ll_manager;

  private View ll_certification;

  private View ll_collect;

  private View iv_setting;

  private View tv_my_card;

  private View tv_dynamic;

  private View tv_mine_info;

  private View viewPlaceholder;

  private View iv_edit;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_goto_certification, "method 'click'");
    tv_goto_certification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.vUserDetailsTouchableRight, "method 'click'");
    vUserDetailsTouchableRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_manager, "method 'click'");
    ll_manager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_certification, "method 'click'");
    ll_certification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_collect, "method 'click'");
    ll_collect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'click'");
    iv_setting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_my_card, "method 'click'");
    tv_my_card = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dynamic, "method 'click'");
    tv_dynamic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mine_info, "method 'openMineInfo'");
    tv_mine_info = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMineInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewPlaceholder, "method 'openMineInfo'");
    viewPlaceholder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMineInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit, "method 'openMineInfo'");
    iv_edit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMineInfo();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tv_goto_certification.setOnClickListener(null);
    tv_goto_certification = null;
    vUserDetailsTouchableRight.setOnClickListener(null);
    vUserDetailsTouchableRight = null;
    ll_manager.setOnClickListener(null);
    ll_manager = null;
    ll_certification.setOnClickListener(null);
    ll_certification = null;
    ll_collect.setOnClickListener(null);
    ll_collect = null;
    iv_setting.setOnClickListener(null);
    iv_setting = null;
    tv_my_card.setOnClickListener(null);
    tv_my_card = null;
    tv_dynamic.setOnClickListener(null);
    tv_dynamic = null;
    tv_mine_info.setOnClickListener(null);
    tv_mine_info = null;
    viewPlaceholder.setOnClickListener(null);
    viewPlaceholder = null;
    iv_edit.setOnClickListener(null);
    iv_edit = null;
  }
}
