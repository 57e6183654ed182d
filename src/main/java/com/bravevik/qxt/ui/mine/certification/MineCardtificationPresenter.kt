/*
 * Asks IdentityModel for a user's identity and passes the reply to the view. getIdentityByUId
 * returns nothing directly. The answer comes later as an Event, which handleEvent filters by
 * source model and sub-type.
 */
package com.bravevik.qxt.ui.mine.certification

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Identity
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.IdentityModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class MineCardtificationPresenter : BasePresenterImpl<MineCardtificationConstract.View>(),MineCardtificationConstract.Presenter{

    private val model = IdentityModel()

    override fun getIdentityByUId(uid: Int) {
        model.getIdentityByUId(uid)
    }

    override fun handleEvent(event: Event) {
        // Events from other sources, or with other sub-types, are ignored.
        if (event.from == model && event.subType == IdentityModel.SubType.GET_IDENTITY_BY_UID){
            handleSaveIdentity(event)
        }
    }

    fun handleSaveIdentity(event: Event) {
        (event.content as? ApiResponse<Identity>)?.also {response->
            if(response.code != 200){
                mView?.fail(response.msg!!)
            }else{
                mView?.getIdentity(response.data)
            }
        }
    }
}
