/*
 * Hooks three clickable views of an OrganizationActivity layout to its methods with Butterknife:
 * ivBack calls onBackClicked, tvCompany calls onCompanyClicked and llSearchBar calls
 * onSearchBarClicked. The constructor finds each view under the root, attaches a debouncing
 * listener and remembers the view. unbind removes the listeners in the same order and forgets the
 * target, after which a further unbind throws.
 */
package com.bravevik.qxt.ui.organizations.organization;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public final class OrganizationActivity_ViewBinding implements Unbinder {
  private OrganizationActivity target;

  private View ivBackView;
  private View tvCompanyView;
  private View flSearchBarView;

  /**
   * Uses the decor view as the root, so the layout must be inflated into the window before
   * binding.
   */
  public OrganizationActivity_ViewBinding(OrganizationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrganizationActivity_ViewBinding(final OrganizationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBackClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCompany, "method 'onCompanyClicked'");
    tvCompanyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompanyClicked();
      }
    });
    // llSearchBar is taken from com.bravevik.qxt.R, unlike the other ids here.
    view = Utils.findRequiredView(source, com.bravevik.qxt.R.id.llSearchBar, "method 'onSearchBarClicked'");
    // The field keeps the fl prefix while holding the llSearchBar view.
    flSearchBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchBarClicked();
      }
    });
  }

  @Override
  public void unbind() {
    OrganizationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvCompanyView.setOnClickListener(null);
    tvCompanyView = null;
    flSearchBarView.setOnClickListener(null);
    flSearchBarView = null;
  }
}
