/*
 * Starts paged notice requests through the model and turns the model's events back into view
 * callbacks. Each new load first releases the previous disposable, so only the latest request is
 * held. Nothing is requested when there is no token or the token carries no id. Results come back
 * through handleEvent, which acts only on events from this presenter's own model with the notices
 * subtype.
 */
package com.bravevik.qxt.ui.notices.systemnoticefragment

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.SystemNoticeModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class SystemNoticePresenter : BasePresenterImpl<SystemNoticeConstract.View>(),
    SystemNoticeConstract.Presenter {

    private var disposable: Disposable? = null
    private val systemNoticesModel: SystemNoticeModel = SystemNoticeModel()

    override fun loadSystemNotices(pageNum: Int, pageSize: Int) {
        systemNoticesModel.release(disposable)
        ApiManager.getToken()?.also {
            it.additionalInformation?.id?.also { id ->
                disposable = systemNoticesModel.getSystemNotices(id, pageNum, pageSize)
            }
        }
    }

    override fun handleEvent(event: Event) {
        if (event.from == systemNoticesModel && event.subType == SystemNoticeModel.SubType.TYPE_GET_SYSTEM_NOTICES) {
            handleSystemNoticesLoad(event)
            return
        }
    }

    private fun handleSystemNoticesLoad(event: Event) {
        (event.content as? ApiResponse<Page<SystemNotice>>)?.also { response ->
            if (response.code != 200) {
                // Any code other than 200 is a failure, and the server's message is passed on.
                mView?.onSystemNoticesLoadFailed(response.msg)
                return
            }
            mView?.onSystemNoticesLoad(response.data)
        }
    }

    override fun handleError(throwable: Throwable) {
        // The throwable is not passed on; the view only learns that the call failed.
        mView?.onApiException()
    }
}
