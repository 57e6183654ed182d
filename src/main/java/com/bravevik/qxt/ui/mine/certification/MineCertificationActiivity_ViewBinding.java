package com.bravevik.qxt.ui.mine.certification;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of MineCertificationActiivity.
 */
public final class MineCertificationActiivity_ViewBinding implements Unbinder {
  private MineCertificationActiivity target;

  private View ivBack;

  private View iv_wx;

  private View iv_openID;

  private View tvAgain;

  public MineCertificationActiivity_ViewBinding(MineCertificationActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MineCertificationActiivity_ViewBinding(final MineCertificationActiivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_wx, "method 'jumpIdCard'");
    iv_wx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpIdCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_openID, "method 'jumpIdCard'");
    iv_openID = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpIdCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAgain, "method 'jumpIdCard'");
    tvAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpIdCard();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    iv_wx.setOnClickListener(null);
    iv_wx = null;
    iv_openID.setOnClickListener(null);
    iv_openID = null;
    tvAgain.setOnClickListener(null);
    tvAgain = null;
  }
}
