package com.bravevik.qxt.ui.mine.companyedit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of CompanyIntroEditActiivity.
 */
public final class CompanyIntroEditActiivity_ViewBinding implements Unbinder {
  private CompanyIntroEditActiivity target;

  private View iv_back;

  private View fl_address;

  private View fl_about;

  private View iv_advers1;

  private View iv_advers2;

  private View iv_advers3;

  public CompanyIntroEditActiivity_ViewBinding(CompanyIntroEditActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CompanyIntroEditActiivity_ViewBinding(final CompanyIntroEditActiivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.fl_address, "method 'click'");
    fl_address = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_about, "method 'click'");
    fl_about = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_advers1, "method 'checkImg'");
    iv_advers1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkImg(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_advers2, "method 'checkImg'");
    iv_advers2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkImg(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_advers3, "method 'checkImg'");
    iv_advers3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkImg(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    iv_back.setOnClickListener(null);
    iv_back = null;
    fl_address.setOnClickListener(null);
    fl_address = null;
    fl_about.setOnClickListener(null);
    fl_about = null;
    iv_advers1.setOnClickListener(null);
    iv_advers1 = null;
    iv_advers2.setOnClickListener(null);
    iv_advers2 = null;
    iv_advers3.setOnClickListener(null);
    iv_advers3 = null;
  }
}
