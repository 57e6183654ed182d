/*
 * Connects a WhiteBoardView to its child views. The constructor finds each required view by id and
 * casts it into the target's fields. Ten of those views get debounced click listeners that call
 * the target's handlers. The stored View fields exist so unbind can detach those listeners later.
 * unbind clears all eleven target fields and all ten listeners, and it may run only once per
 * binding.
 */
package com.bravevik.qxt.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxt.R;

public class WhiteBoardView_ViewBinding implements Unbinder {
  /**
   * Non-null exactly while the binding is live; unbind uses null to reject a repeated call.
   */
  private WhiteBoardView target;

  /**
   * Each View field below keeps one clickable view only so unbind can remove its listener.
   */
  private View ivCloseView;

  private View ivStateView;

  private View ivPenView;

  private View ivEraserView;

  private View ivClearView;

  private View ivColorRedView;

  private View ivColorGreenView;

  private View ivColorBlueView;

  private View ivColorYellowView;

  private View ivColorBlackView;

  /**
   * Binds against the target's own hierarchy, so all required ids must lie inside it.
   */
  public WhiteBoardView_ViewBinding(WhiteBoardView target) {
    this(target, target);
  }

  /**
   * If any id is missing or the found view is not of the requested type, the lookup throws with
   * the description string in its message. Binding stops at that view, leaving earlier fields and
   * listeners set.
   */
  public WhiteBoardView_ViewBinding(final WhiteBoardView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onCloseClicked'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    // Debounced: a second debounced click that arrives before the main thread re-enables clicks is
    // ignored, and that enable flag is shared by every DebouncingOnClickListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivState, "field 'ivState' and method 'onStateClicked'");
    target.ivState = Utils.castView(view, R.id.ivState, "field 'ivState'", ImageView.class);
    ivStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStateClicked();
      }
    });
    // llControllBar gets no listener, so it is looked up and cast in one call and no View is
    // stored for it.
    target.llControllBar = Utils.findRequiredViewAsType(source, com.bravevik.qxtgrb.R.id.llControllBar, "field 'llControllBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ivPen, "field 'ivPen' and method 'onPenClicked'");
    target.ivPen = Utils.castView(view, R.id.ivPen, "field 'ivPen'", ImageView.class);
    ivPenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivEraser, "field 'ivEraser' and method 'onEraserClicked'");
    target.ivEraser = Utils.castView(view, R.id.ivEraser, "field 'ivEraser'", ImageView.class);
    ivEraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraserClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClear, "field 'ivClear' and method 'onClearClicked'");
    target.ivClear = Utils.castView(view, R.id.ivClear, "field 'ivClear'", ImageView.class);
    ivClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClicked();
      }
    });
    // All five color buttons share onColorsClicked and pass the clicked view, so the handler
    // receives the tapped button.
    view = Utils.findRequiredView(source, R.id.ivColorRed, "field 'ivColorRed' and method 'onColorsClicked'");
    target.ivColorRed = Utils.castView(view, R.id.ivColorRed, "field 'ivColorRed'", ImageView.class);
    ivColorRedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivColorGreen, "field 'ivColorGreen' and method 'onColorsClicked'");
    target.ivColorGreen = Utils.castView(view, R.id.ivColorGreen, "field 'ivColorGreen'", ImageView.class);
    ivColorGreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivColorBlue, "field 'ivColorBlue' and method 'onColorsClicked'");
    target.ivColorBlue = Utils.castView(view, R.id.ivColorBlue, "field 'ivColorBlue'", ImageView.class);
    ivColorBlueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivColorYellow, "field 'ivColorYellow' and method 'onColorsClicked'");
    target.ivColorYellow = Utils.castView(view, R.id.ivColorYellow, "field 'ivColorYellow'", ImageView.class);
    ivColorYellowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivColorBlack, "field 'ivColorBlack' and method 'onColorsClicked'");
    target.ivColorBlack = Utils.castView(view, R.id.ivColorBlack, "field 'ivColorBlack'", ImageView.class);
    ivColorBlackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorsClicked(p0);
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call, since target is set to null before any field is
   * cleared.
   */
  @Override
  public void unbind() {
    WhiteBoardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields drops its references to the child views while the target itself
    // may live on.
    target.ivClose = null;
    target.ivState = null;
    target.llControllBar = null;
    target.ivPen = null;
    target.ivEraser = null;
    target.ivClear = null;
    target.ivColorRed = null;
    target.ivColorGreen = null;
    target.ivColorBlue = null;
    target.ivColorYellow = null;
    target.ivColorBlack = null;

    // Clearing each listener releases the anonymous handler, which holds the final target captured
    // in the constructor.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    ivStateView.setOnClickListener(null);
    ivStateView = null;
    ivPenView.setOnClickListener(null);
    ivPenView = null;
    ivEraserView.setOnClickListener(null);
    ivEraserView = null;
    ivClearView.setOnClickListener(null);
    ivClearView = null;
    ivColorRedView.setOnClickListener(null);
    ivColorRedView = null;
    ivColorGreenView.setOnClickListener(null);
    ivColorGreenView = null;
    ivColorBlueView.setOnClickListener(null);
    ivColorBlueView = null;
    ivColorYellowView.setOnClickListener(null);
    ivColorYellowView = null;
    ivColorBlackView.setOnClickListener(null);
    ivColorBlackView = null;
  }
}
