/*
 * Wires a WhiteBoardImgView to the child views of its layout. The constructor looks up each
 * required view by id and stores it in the target's fields. It also attaches debounced click
 * listeners that forward to the target's handler methods. The private View fields keep each
 * clickable view so that unbind can later detach its listener. No handler can fire before the
 * constructor has run, and unbind may be called only once: it clears every target field the
 * constructor set and every listener it attached.
 */
package com.bravevik.qxt.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public class WhiteBoardImgView_ViewBinding implements Unbinder {
  /**
   * Held until unbind so that a repeated unbind call can be detected; it is null once unbinding
   * has started.
   */
  private WhiteBoardImgView target;

  /**
   * Kept only so unbind can remove the palette click listener; the same holds for each View field
   * below.
   */
  private View ivPaletteView;

  private View ivEraserView;

  private View ivClearView;

  private View ivUndoView;

  private View llColorRedView;

  private View llColorBlueView;

  private View llColorGreenView;

  private View llSize1View;

  private View llSize2View;

  private View llSize3View;

  private View ivAddView;

  private View ivImgOkView;

  private View ivDelView;

  private View ivDownloadView;

  /**
   * Uses the target as its own search root, so every id looked up below must be found inside the
   * target's own view hierarchy.
   */
  public WhiteBoardImgView_ViewBinding(WhiteBoardImgView target) {
    this(target, target);
  }

  /**
   * Each required lookup throws if the id is absent from source or the view has the wrong type,
   * with the description string in its message. Binding stops at that view, and fields and
   * listeners set before it stay set.
   */
  public WhiteBoardImgView_ViewBinding(final WhiteBoardImgView target, View source) {
    this.target = target;

    View view;
    // Looked up and cast in one step because ivShrink gets no click handler and so needs no stored
    // View.
    target.ivShrink = Utils.findRequiredViewAsType(source, R.id.ivShrink, "field 'ivShrink'", ImageView.class);
    // The view is fetched untyped first so the same reference can be cast into the field and also
    // given a listener.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivPalette, "field 'ivPalette' and method 'onPaletteClick'");
    target.ivPalette = Utils.castView(view, com.bravevik.qxt.R.id.ivPalette, "field 'ivPalette'", ImageView.class);
    ivPaletteView = view;
    // DebouncingOnClickListener ignores a click that arrives right after another debounced click,
    // before the main thread re-enables clicks. Its enable flag is shared by all such listeners,
    // so two quick taps on different buttons here register once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaletteClick();
      }
    });
    target.llMenuColorSize = Utils.findRequiredViewAsType(source, com.bravevik.qxt.R.id.llMenuColorSize, "field 'llMenuColorSize'", LinearLayout.class);
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivEraser, "field 'ivEraser' and method 'onEraserClicked'");
    target.ivEraser = Utils.castView(view, com.bravevik.qxt.R.id.ivEraser, "field 'ivEraser'", ImageView.class);
    ivEraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraserClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivClear, "field 'ivClear' and method 'onClearClicked'");
    target.ivClear = Utils.castView(view, com.bravevik.qxt.R.id.ivClear, "field 'ivClear'", ImageView.class);
    ivClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClicked();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivUndo, "field 'ivUndo' and method 'undo'");
    target.ivUndo = Utils.castView(view, com.bravevik.qxt.R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    ivUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.undo();
      }
    });
    // The color rows pass the clicked view to onColorsClicked, so the single handler receives
    // which row was tapped.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llColorRed, "field 'ivColorRed' and method 'onColorsClicked'");
    target.ivColorRed = Utils.castView(view, com.bravevik.qxt.R.id.llColorRed, "field 'ivColorRed'", LinearLayout.class);
    llColorRedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llColorBlue, "field 'ivColorGreen' and method 'onColorsClicked'");
    target.ivColorGreen = Utils.castView(view, com.bravevik.qxt.R.id.llColorBlue, "field 'ivColorGreen'", LinearLayout.class);
    llColorBlueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llColorGreen, "field 'ivColorBlue' and method 'onColorsClicked'");
    target.ivColorBlue = Utils.castView(view, com.bravevik.qxt.R.id.llColorGreen, "field 'ivColorBlue'", LinearLayout.class);
    llColorGreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorsClicked(p0);
      }
    });
    // The three size rows bind only a listener and no field; each passes its own view, so
    // setPenWidth receives which size row was tapped.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llSize1, "method 'setPenWidth'");
    llSize1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPenWidth(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llSize2, "method 'setPenWidth'");
    llSize2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPenWidth(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llSize3, "method 'setPenWidth'");
    llSize3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPenWidth(p0);
      }
    });
    // The image buttons from here on bind no target field; the stored View exists only so unbind
    // can detach the listener.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivImg, "method 'addImage'");
    ivAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addImage();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tvImgSend, "method 'upLoadImg'");
    ivImgOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upLoadImg();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.tvImgCancel, "method 'imgCancel'");
    ivDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imgCancel();
      }
    });
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.ivSave, "method 'imgSave'");
    ivDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imgSave();
      }
    });
  }

  /**
   * Calling unbind twice throws, because target is cleared before anything else. After it returns,
   * the target's bound fields are null and none of the listeners attached here remain on their
   * views.
   */
  @Override
  public void unbind() {
    WhiteBoardImgView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later call fails the check above, even if a step further down
    // throws.
    this.target = null;

    target.ivShrink = null;
    target.ivPalette = null;
    target.llMenuColorSize = null;
    target.ivEraser = null;
    target.ivClear = null;
    target.ivUndo = null;
    target.ivColorRed = null;
    target.ivColorGreen = null;
    target.ivColorBlue = null;

    // Removing each listener drops the anonymous handler, which captures target, so the views no
    // longer keep the target reachable through it.
    ivPaletteView.setOnClickListener(null);
    ivPaletteView = null;
    ivEraserView.setOnClickListener(null);
    ivEraserView = null;
    ivClearView.setOnClickListener(null);
    ivClearView = null;
    ivUndoView.setOnClickListener(null);
    ivUndoView = null;
    llColorRedView.setOnClickListener(null);
    llColorRedView = null;
    llColorBlueView.setOnClickListener(null);
    llColorBlueView = null;
    llColorGreenView.setOnClickListener(null);
    llColorGreenView = null;
    llSize1View.setOnClickListener(null);
    llSize1View = null;
    llSize2View.setOnClickListener(null);
    llSize2View = null;
    llSize3View.setOnClickListener(null);
    llSize3View = null;
    ivAddView.setOnClickListener(null);
    ivAddView = null;
    ivImgOkView.setOnClickListener(null);
    ivImgOkView = null;
    ivDelView.setOnClickListener(null);
    ivDelView = null;
    ivDownloadView.setOnClickListener(null);
    ivDownloadView = null;
  }
}
