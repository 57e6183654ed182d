package com.bravevik.qxt.ui.mine.certification.idcard;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of IDCardCertificationActiivity.
 */
public final class IDCardCertificationActiivity_ViewBinding implements Unbinder {
  private IDCardCertificationActiivity target;

  private View ivBack;

  private View btnSend;

  private View clSelectFrontal;

  private View clSelectReverse;

  public IDCardCertificationActiivity_ViewBinding(IDCardCertificationActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IDCardCertificationActiivity_ViewBinding(final IDCardCertificationActiivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.btnSend, "method 'send'");
    btnSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    view = Utils.findRequiredView(source, R.id.clSelectFrontal, "method 'selectFrontal'");
    clSelectFrontal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectFrontal();
      }
    });
    view = Utils.findRequiredView(source, R.id.clSelectReverse, "method 'selectReverse'");
    clSelectReverse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectReverse();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivBack.setOnClickListener(null);
    ivBack = null;
    btnSend.setOnClickListener(null);
    btnSend = null;
    clSelectFrontal.setOnClickListener(null);
    clSelectFrontal = null;
    clSelectReverse.setOnClickListener(null);
    clSelectReverse = null;
  }
}
