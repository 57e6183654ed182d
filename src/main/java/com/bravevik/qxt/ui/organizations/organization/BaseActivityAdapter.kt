/*
 * Provides the base for the strategies that drive an OrganizationActivity's screen. onCreateView
 * must run first: it stores the activity and binds the annotated views onto this object.
 * onDestroyView releases that binding. Subclasses supply paging refreshes, item clicks, event
 * handling and error handling, while onStart and onStop do nothing here.
 */
package com.bravevik.qxt.ui.organizations.organization

import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.bravevik.qxt.events.Event
import com.bravevik.qxtgrb.R

import java.lang.ref.WeakReference

open abstract class BaseActivityAdapter {

    /**
     * Held weakly so the adapter does not keep the activity alive; callers go through get() and
     * skip the work when it returns null.
     */
    protected lateinit var mActivity: WeakReference<OrganizationActivity>
    lateinit var unbinder: Unbinder

    @BindView(R.id.tvCompany)
    lateinit var tvCompany: TextView

    @BindView(R.id.tvProfessionName)
    lateinit var tvProfessionName: TextView

    @BindView(com.bravevik.qxt.R.id.tvAddEmployee)
    lateinit var tvAddEmployee: TextView

    @BindView(com.bravevik.qxt.R.id.tvAddProfession)
    lateinit var tvAddProfession: TextView

    @BindView(com.bravevik.qxt.R.id.llProfession)
    lateinit var llProfession: LinearLayout

    @BindView(R.id.llEmpty)
    lateinit var llEmpty: LinearLayout

    open fun onCreateView(activity: OrganizationActivity) {
        mActivity = WeakReference(activity)
        // Fills the @BindView fields from the activity's layout; the Unbinder is kept so
        // onDestroyView can release those bindings.
        unbinder = ButterKnife.bind(this, activity)
    }

    abstract fun updateView()

    open fun onStart() {

    }

    open fun onStop() {

    }

    open fun onDestroyView() {
        unbinder.unbind()
    }

    abstract fun onHeadRefreshed()

    abstract fun onFootRefreshed()

    abstract fun onItemClicked(position: Int)

    abstract fun handleEvent(event: Event)

    abstract fun handleError(t: Throwable)

    abstract fun onItemEditClicked(position: Int)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int)

    abstract fun onPreFootRefreshed()
}
