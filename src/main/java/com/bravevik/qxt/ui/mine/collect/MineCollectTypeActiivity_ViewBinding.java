package com.bravevik.qxt.ui.mine.collect;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of MineCollectTypeActiivity.
 */
public final class MineCollectTypeActiivity_ViewBinding implements Unbinder {
  private MineCollectTypeActiivity target;

  private View iv_back;

  public MineCollectTypeActiivity_ViewBinding(MineCollectTypeActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MineCollectTypeActiivity_ViewBinding(final MineCollectTypeActiivity target, View source) {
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
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    iv_back.setOnClickListener(null);
    iv_back = null;
  }
}
