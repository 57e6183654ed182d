/*
 * A contract that pairs the details screen's empty View with a Presenter that adds remarks and
 * deletes items.
 */
package com.bravevik.qxt.ui.mine.collect.details

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class CollectDetailsConstract{
    interface View : BaseView {

    }

    interface Presenter : BasePresenter<View> {
        fun addRemark(remark: String)
        fun delete(collectId: Int)
    }
}
