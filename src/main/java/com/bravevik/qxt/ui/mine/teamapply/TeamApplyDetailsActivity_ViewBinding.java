package com.bravevik.qxt.ui.mine.teamapply;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

/**
 * Connects the pass, refuse, logo and back views of TeamApplyDetailsActivity to their handlers.
 */
public final class TeamApplyDetailsActivity_ViewBinding implements Unbinder {
  private TeamApplyDetailsActivity target;

  private View viewPass;

  private View viewRefuse;

  private View viewLogo;

  private View viewBack;

  public TeamApplyDetailsActivity_ViewBinding(TeamApplyDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeamApplyDetailsActivity_ViewBinding(final TeamApplyDetailsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvPass, "method 'pass'");
    viewPass = view;
    // The debouncing listener drops rapid repeat taps, so pass() is not fired twice by a double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pass();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRefuse, "method 'refuse'");
    viewRefuse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refuse();
      }
    });
    // tvNickName is looked up through com.bravevik.qxt.R, while the other ids here come from
    // com.bravevik.qxtgrb.R.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tvNickName, "method 'jumpFriendDetails'");
    viewLogo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpFriendDetails();
      }
    });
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
    TeamApplyDetailsActivity target = this.target;
    // target is nulled before the views are released, so a repeated unbind() stops at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are cleared so these views no longer call into the activity after unbind.
    viewPass.setOnClickListener(null);
    viewPass = null;
    viewRefuse.setOnClickListener(null);
    viewRefuse = null;
    viewLogo.setOnClickListener(null);
    viewLogo = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
