/*
 * Connects the back view of a CompanyTeamApplyActiivity to its onBackClicked handler through a
 * debounced click listener, and removes that listener again when unbind is called.
 */
package com.bravevik.qxt.ui.mine.teamapply;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class CompanyTeamApplyActiivity_ViewBinding implements Unbinder {
  private CompanyTeamApplyActiivity target;

  private View viewBack;

  public CompanyTeamApplyActiivity_ViewBinding(CompanyTeamApplyActiivity target) {
    // Binds against the window's decor view, so the activity's layout must be in place first.
    this(target, target.getWindow().getDecorView());
  }

  public CompanyTeamApplyActiivity_ViewBinding(final CompanyTeamApplyActiivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CompanyTeamApplyActiivity target = this.target;
    // A nulled target means unbind already ran, so a repeat call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
