/*
 * Binds the back and finish controls of a ProfessionSelectActivity layout through Butterknife,
 * sending ibBack clicks to onBack and btFinish clicks to onFinishClicked. Both listeners are
 * debounced. unbind removes both and clears the stored views exactly once.
 */
package com.bravevik.qxt.ui.organizations.professionselect;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class ProfessionSelectActivity_ViewBinding implements Unbinder {
  private ProfessionSelectActivity target;

  /**
   * Holds the ibBack view.
   */
  private View ivBackView;
  private View btFinishView;

  public ProfessionSelectActivity_ViewBinding(ProfessionSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfessionSelectActivity_ViewBinding(final ProfessionSelectActivity target, View source) {
    this.target = target;

    View view;
    // Both ids come from the imported R; a missing view makes the constructor throw.
    view = Utils.findRequiredView(source, R.id.ibBack, "method 'onBack'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btFinish, "method 'onFinishClicked'");
    btFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfessionSelectActivity target = this.target;
    // Nulling target first makes a repeated unbind fail at the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btFinishView.setOnClickListener(null);
    btFinishView = null;
  }
}
