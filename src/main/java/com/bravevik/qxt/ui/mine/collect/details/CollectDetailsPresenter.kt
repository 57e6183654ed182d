/*
 * Binds the collect-details view contract to the shared presenter base and supplies the delete and
 * addRemark operations that the contract requires.
 */
package com.bravevik.qxt.ui.mine.collect.details

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class CollectDetailsPresenter : BasePresenterImpl<CollectDetailsConstract.View>(),CollectDetailsConstract.Presenter{
    override fun delete(collectId: Int) {

    }

    override fun addRemark(remark: String) {

    }

}
