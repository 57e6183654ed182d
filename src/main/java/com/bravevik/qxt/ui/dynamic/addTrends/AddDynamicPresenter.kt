/*
 * Passes trend submissions to its own TrendsModel and turns the model's add-trend response event
 * into a success or failure call on the attached view.
 */
package com.bravevik.qxt.ui.dynamic.addTrends

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.TrendsModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class AddDynamicPresenter : BasePresenterImpl<AddDynamicContract.View>(), AddDynamicContract.Presenter {
    private val model: TrendsModel = TrendsModel()

    override fun addTrends(pairList: List<Pair<String, Any?>>) {
        model.addTrends(pairList)
    }

    override fun handleEvent(event: Event) {
        // Events whose content is not an ApiResponse are dropped; only code 200 counts as success,
        // and any other code hands the response's msg to the view.
        val res = event.content as? ApiResponse<*> ?: return

        when (event.subType) {
            TrendsModel.SubType.TYPE_ADD_TRENDS -> with(res) {
                if (code == 200) mView?.addTrendsSuccess()
                else mView?.addTrendsFailed(msg)
            }
        }
    }

}
