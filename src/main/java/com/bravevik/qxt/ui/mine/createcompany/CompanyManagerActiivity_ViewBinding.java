package com.bravevik.qxt.ui.mine.createcompany;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of CompanyManagerActiivity.
 */
public final class CompanyManagerActiivity_ViewBinding implements Unbinder {
  private CompanyManagerActiivity target;

  private View iv_back;

  private View tv_create;

  private View rl_manager_identification;

  private View rl_organization;

  private View rl_intro_edit;

  private View rl_dynamic_manager;

  public CompanyManagerActiivity_ViewBinding(CompanyManagerActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CompanyManagerActiivity_ViewBinding(final CompanyManagerActiivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClicked'");
    iv_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_create, "method 'click'");
    tv_create = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_manager_identification, "method 'click'");
    rl_manager_identification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_organization, "method 'click'");
    rl_organization = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_intro_edit, "method 'click'");
    rl_intro_edit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_dynamic_manager, "method 'click'");
    rl_dynamic_manager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    iv_back.setOnClickListener(null);
    iv_back = null;
    tv_create.setOnClickListener(null);
    tv_create = null;
    rl_manager_identification.setOnClickListener(null);
    rl_manager_identification = null;
    rl_organization.setOnClickListener(null);
    rl_organization = null;
    rl_intro_edit.setOnClickListener(null);
    rl_intro_edit = null;
    rl_dynamic_manager.setOnClickListener(null);
    rl_dynamic_manager = null;
  }
}
