package com.bravevik.qxt.ui.mine.collect.details;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of CollectDetailsActiivity.
 */
public final class CollectDetailsActiivity_ViewBinding implements Unbinder {
  private CollectDetailsActiivity target;

  private View iv_back;

  private View iv_more;

  private View mine_file;

  private View mine_audio;

  public CollectDetailsActiivity_ViewBinding(CollectDetailsActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CollectDetailsActiivity_ViewBinding(final CollectDetailsActiivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'more'");
    iv_more = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_file, "method 'openFile'");
    mine_file = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFile();
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_audio, "method 'playAudio'");
    mine_audio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAudio();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    iv_back.setOnClickListener(null);
    iv_back = null;
    iv_more.setOnClickListener(null);
    iv_more = null;
    mine_file.setOnClickListener(null);
    mine_file = null;
    mine_audio.setOnClickListener(null);
    mine_audio = null;
  }
}
