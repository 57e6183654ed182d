/*
 * Fills six view fields of a BaseActivityAdapter from a given root view and clears them again on
 * unbind. The Butterknife lookups also check each view's class. It sets no listeners and has no
 * decor-view constructor, so the caller must supply the root. The fields are assigned directly on
 * the target, so they cannot be private there.
 */
package com.bravevik.qxt.ui.organizations.organization;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravevik.qxtgrb.R;

public class BaseActivityAdapter_ViewBinding implements Unbinder {
  private BaseActivityAdapter target;

  public BaseActivityAdapter_ViewBinding(BaseActivityAdapter target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the requested class.
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tvCompany, "field 'tvCompany'", TextView.class);
    // llProfession, tvAddEmployee and tvAddProfession come from com.bravevik.qxt.R, not the
    // imported R.
    target.llProfession = Utils.findRequiredViewAsType(source, com.bravevik.qxt.R.id.llProfession, "field 'llProfession'", LinearLayout.class);
    target.tvProfessionName = Utils.findRequiredViewAsType(source, R.id.tvProfessionName, "field 'tvProfessionName'", TextView.class);
    target.tvAddEmployee = Utils.findRequiredViewAsType(source, com.bravevik.qxt.R.id.tvAddEmployee, "field 'tvAddEmployee'", TextView.class);
    target.tvAddProfession = Utils.findRequiredViewAsType(source, com.bravevik.qxt.R.id.tvAddProfession, "field 'tvAddProfession'", TextView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BaseActivityAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the adapter's view fields are null, so any later use of them there sees null.
    target.tvCompany = null;
    target.llProfession = null;
    target.tvProfessionName = null;
    target.tvAddEmployee = null;
    target.tvAddProfession = null;
    target.llEmpty = null;
  }
}
