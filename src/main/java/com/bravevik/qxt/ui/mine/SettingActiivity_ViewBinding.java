package com.bravevik.qxt.ui.mine;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of SettingActiivity.
 */
public final class SettingActiivity_ViewBinding implements Unbinder {
  private SettingActiivity target;

  private View flAbout;

  private View flDisclaimer;

  private View flMessageNotification;

  private View ivNavBack;

  private View flUpgrade;

  private View flAccountSecurity;

  private View flClearCache;

  private View tvExit;

  public SettingActiivity_ViewBinding(SettingActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActiivity_ViewBinding(final SettingActiivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.flAbout, "method 'click'");
    flAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flDisclaimer, "method 'click'");
    flDisclaimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.flMessageNotification, "method 'setNotificationType'");
    flMessageNotification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setNotificationType();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivNavBack, "method 'onBackClicked'");
    ivNavBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flUpgrade, "method 'downloadApk'");
    flUpgrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadApk();
      }
    });
    view = Utils.findRequiredView(source, R.id.flAccountSecurity, "method 'onAccountSecurityClicked'");
    flAccountSecurity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountSecurityClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flClearCache, "method 'clearCache'");
    flClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvExit, "method 'onExitClicked'");
    tvExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    flAbout.setOnClickListener(null);
    flAbout = null;
    flDisclaimer.setOnClickListener(null);
    flDisclaimer = null;
    flMessageNotification.setOnClickListener(null);
    flMessageNotification = null;
    ivNavBack.setOnClickListener(null);
    ivNavBack = null;
    flUpgrade.setOnClickListener(null);
    flUpgrade = null;
    flAccountSecurity.setOnClickListener(null);
    flAccountSecurity = null;
    flClearCache.setOnClickListener(null);
    flClearCache = null;
    tvExit.setOnClickListener(null);
    tvExit = null;
  }
}
