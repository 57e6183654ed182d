package com.bravevik.qxt.ui.mine;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of MineInfoActiivity.
 */
public final class MineInfoActiivity_ViewBinding implements Unbinder {
  private MineInfoActiivity target;

  private View iv_back;

  private View rl_sex;

  private View iv_rec;

  private View rl_signature;

  private View rl_nickname;

  public MineInfoActiivity_ViewBinding(MineInfoActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MineInfoActiivity_ViewBinding(final MineInfoActiivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    iv_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sex, "method 'sexClick'");
    rl_sex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sexClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rec, "method 'uploadImg'");
    iv_rec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadImg();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_signature, "method 'siginClick'");
    rl_signature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.siginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_nickname, "method 'updetaNicknameClick'");
    rl_nickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updetaNicknameClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    iv_back.setOnClickListener(null);
    iv_back = null;
    rl_sex.setOnClickListener(null);
    rl_sex = null;
    iv_rec.setOnClickListener(null);
    iv_rec = null;
    rl_signature.setOnClickListener(null);
    rl_signature = null;
    rl_nickname.setOnClickListener(null);
    rl_nickname = null;
  }
}
