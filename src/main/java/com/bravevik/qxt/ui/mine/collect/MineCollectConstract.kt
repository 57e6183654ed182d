/*
 * Defines the collection screen's MVP contract: the presenter loads pages, with an optional type
 * filter or a text search, and returns each page through View.getCollectList.
 */
package com.bravevik.qxt.ui.mine.collect

import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class MineCollectConstract {

    interface View : BaseView {
        fun getCollectList(collectList: MutableList<CollectEntity>)
    }

    interface Presenter : BasePresenter<View>{
        /**
         * A null type asks for every type.
         */
        fun getList(currentPage:Int,type: Int? = null)
        fun getSearchList(content: String = "",currentPage:Int)
    }

}
