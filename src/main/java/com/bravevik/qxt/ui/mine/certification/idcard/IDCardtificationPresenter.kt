/*
 * Forwards the upload pairs to IdentityModel and turns its reply event into a view callback. Only
 * events from this model with subtype SAVE_OR_UPDATE_IDENTITY are handled; code 200 calls
 * addSuccess, any other code calls fail with the message.
 */
package com.bravevik.qxt.ui.mine.certification.idcard

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.IdentityModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class IDCardtificationPresenter : BasePresenterImpl<IDCardtificationConstract.View>(), IDCardtificationConstract.Presenter {
    private val model = IdentityModel()

    override fun saveOrUpdateIdentity(part: List<Pair<String, Any>>) {
        model.saveOrUpdateIdentity(part)
    }

    override fun handleEvent(event: Event) {
        when(event.from) {
            model -> when(event.subType) {
                IdentityModel.SubType.SAVE_OR_UPDATE_IDENTITY -> handleSaveIdentity(event)
            }
        }
    }
    fun handleSaveIdentity(event: Event) {
        // Content that is not an ApiResponse becomes null, so the event is ignored and the view
        // gets no callback.
        var res = event.content as? ApiResponse<*>
        if (res != null) {
            if (res.code == 200) {
                mView?.addSuccess()
            } else {
                mView?.fail(res.msg!!)
            }
        }
    }
}
