/*
 * Attaches six debounced click handlers to a ProfessionSettingActivity layout via Butterknife.
 * They cover ibBack, tvFinish, the rows rlProfessionName, rlProfessionHiden and rlIntroduction,
 * and tvDeleteProfession. Each view is looked up under the root and stored in a field, and its
 * listener calls one no-argument activity method. unbind clears all six listeners and fields and
 * may run only once.
 */
package com.bravevik.qxt.ui.organizations.professionsetting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class ProfessionSettingActivity_ViewBinding implements Unbinder {
  private ProfessionSettingActivity target;

  private View ivBackView;
  /**
   * Holds the tvFinish view, not one with a bt id.
   */
  private View btFinishView;
  /**
   * The three fl fields hold rlProfessionName, rlProfessionHiden and rlIntroduction, in that
   * order.
   */
  private View flProfessionNameView;
  private View flProfessionHidenView;
  private View flIntroductionView;
  /**
   * Holds the tvDeleteProfession view.
   */
  private View tvDeleteView;

  public ProfessionSettingActivity_ViewBinding(ProfessionSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Ids resolve across two R classes; the three fl ids and tvDelete come from com.bravevik.qxt.R
   * and must exist there.
   */
  public ProfessionSettingActivity_ViewBinding(final ProfessionSettingActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ibBack, "method 'onBack'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // Finish here is tvFinish calling onFinish, where ProfessionSelectActivity uses btFinish and
    // onFinishClicked.
    view = Utils.findRequiredView(source, R.id.tvFinish, "method 'onFinish'");
    btFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinish();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.rlProfessionName, "method 'inputProessionName'");
    flProfessionNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputProessionName();
      }
    });
    // The whole row takes the click, and onProfessionHidenSwitch receives no view argument.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.rlProfessionHiden, "method 'onProfessionHidenSwitch'");
    flProfessionHidenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfessionHidenSwitch();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.rlIntroduction, "method 'inputProfessionDescription'");
    flIntroductionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputProfessionDescription();
      }
    });
    // Delete is bound last. If an earlier id is missing, the constructor throws before this point,
    // so the listeners already attached stay set and no binding object is returned to unbind them.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tvDeleteProfession, "method 'deleteProfession'");
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteProfession();
      }
    });
  }

  @Override
  public void unbind() {
    ProfessionSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are removed in binding order, and each field is nulled right after its listener so
    // no view stays referenced.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btFinishView.setOnClickListener(null);
    btFinishView = null;
    flProfessionNameView.setOnClickListener(null);
    flProfessionNameView = null;
    flProfessionHidenView.setOnClickListener(null);
    flProfessionHidenView = null;
    flIntroductionView.setOnClickListener(null);
    flIntroductionView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}
