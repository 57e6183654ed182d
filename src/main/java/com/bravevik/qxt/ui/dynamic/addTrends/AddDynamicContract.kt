/*
 * Pairs a view that hears success, a failure message or an exception with a presenter that submits
 * trend fields as key/value pairs.
 */
package com.bravevik.qxt.ui.dynamic.addTrends

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class AddDynamicContract {
    interface View : BaseView {
        fun responseException()
        fun addTrendsFailed(msg: String)
        fun addTrendsSuccess()
    }

    interface Presenter : BasePresenter<View> {
        fun addTrends(pairList: List<Pair<String, Any?>>)
    }
}
