/*
 * Forwards load requests to its own ProfessionModel and turns the model's events into view
 * callbacks. The request methods return nothing. Results arrive later through handleEvent, which
 * routes them by subType to one of two handlers. Each handler casts the event content to a paged
 * ApiResponse. It reports a non-200 code through onProfessionLoadFailed and otherwise passes the
 * page's records on as a mutable list.
 */
package com.bravevik.qxt.ui.profession

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class ProfessionPresenter : BasePresenterImpl<ProfessionConstract.View>(), ProfessionConstract.Presenter {
    private val professionModel = ProfessionModel()

    override fun getFriendsListByProfessionId(professionId: Int, pageNum: Int, pageSize: Int) {
        professionModel.getFriendListByProfessionId(professionId, pageNum, pageSize)
    }

    override fun loadProfessionList(companyId: Int, pageNum: Int, pageSize: Int) {
        professionModel.getProfessionList(companyId, pageNum, pageSize, true)
    }

    override fun handleEvent(event: Event) {
        // Events are handled only when their source is this presenter's own model instance, so
        // events from other models are dropped.
        if (event.from == professionModel) {
            when (event.subType) {
                // profession list loaded
                ProfessionModel.SubType.TYPE_GET_PROFESSION_LIST -> {
                    handleProfessionLoad(event)
                }
                // friends of a profession loaded
                ProfessionModel.SubType.TYPE_GET_USERS_BY_PROFESSION_ID -> {
                    handleFriendLoad(event)
                }
            }
        }

    }

    private fun handleFriendLoad(event: Event) {
        // The as? cast gives null for content that is not an ApiResponse, and the event is then
        // ignored. The Page<Friend> type argument is erased, so it is not checked.
        val response = event.content as? ApiResponse<Page<Friend>>
            response?.let {
            // A failure to load friends uses the same onProfessionLoadFailed callback as
            // profession failures. On success, onFriendLoad is called with isCache left at its
            // default of false.
            if (it.code != 200) mView?.onProfessionLoadFailed(it.msg)
            else mView?.onFriendLoad(it.data.records!!.toMutableList())
        }
    }

    private fun handleProfessionLoad(event: Event) {
        val response = event.content as? ApiResponse<Page<Profession>>
        response?.let {
            if (it.code != 200) mView?.onProfessionLoadFailed(it.msg)
            else mView?.onProfessionsLoad(it.data.records!!.toMutableList())
        }
    }
}
