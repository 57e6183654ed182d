package com.bravevik.qxt.ui.mine.collect;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

/**
 * Binds the click handlers of MineCollectActiivity.
 */
public final class MineCollectActiivity_ViewBinding implements Unbinder {
  private MineCollectActiivity target;

  private View iv_back;

  private View iv_more;

  private View tvSearch;

  private View tv_pic;

  private View tv_audio;

  private View tv_file;

  private View tv_chat;

  public MineCollectActiivity_ViewBinding(MineCollectActiivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MineCollectActiivity_ViewBinding(final MineCollectActiivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'showSearch'");
    iv_more = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSearch, "method 'search'");
    tvSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pic, "method 'jumpCollectType'");
    tv_pic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpCollectType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_audio, "method 'jumpCollectType'");
    tv_audio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpCollectType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_file, "method 'jumpCollectType'");
    tv_file = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpCollectType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_chat, "method 'jumpCollectType'");
    tv_chat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpCollectType(p0);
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
    tvSearch.setOnClickListener(null);
    tvSearch = null;
    tv_pic.setOnClickListener(null);
    tv_pic = null;
    tv_audio.setOnClickListener(null);
    tv_audio = null;
    tv_file.setOnClickListener(null);
    tv_file = null;
    tv_chat.setOnClickListener(null);
    tv_chat = null;
  }
}
