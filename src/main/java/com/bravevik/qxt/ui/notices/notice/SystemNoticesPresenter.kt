/*
 * Requests system notices for the signed-in user through the model and hands the result to the
 * attached view. The result does not come back from the call itself; it arrives later as an event,
 * which is filtered by source and subtype before it is unpacked.
 */
package com.bravevik.qxt.ui.notices.notice

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.SystemNoticeModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import io.reactivex.disposables.Disposable

class SystemNoticesPresenter : BasePresenterImpl<SystemNoticesConstract.View>()
    , SystemNoticesConstract.Presenter {

    private val noticeModel = SystemNoticeModel()
    private var noticeDisposable: Disposable? = null

    override fun loadSystemNotices() {
        // The previous request's disposable is released first. If there is no token or user id,
        // the method returns here and noticeDisposable keeps its old value.
        noticeModel.release(noticeDisposable)
        val userId = ApiManager.getToken()?.additionalInformation?.id ?: return
        noticeDisposable = noticeModel.getSystemNotices(userId, 1, 1)
    }

    override fun handleEvent(event: Event) {
        if (event.from != noticeModel) {
            return
        }
        when (event.subType) {
            SystemNoticeModel.SubType.TYPE_GET_SYSTEM_NOTICES -> handleSystemNoticesLoad(event)
            else -> Unit
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleSystemNoticesLoad(event: Event) {
        val response = event.content as? ApiResponse<*> ?: return
        // Responses with any code other than 200 are dropped, so the view gets no callback on
        // failure.
        if (response.code != 200) {
            return
        }
        mView?.onSystemNoticesLoad(response.data as Page<SystemNotice>)
    }
}
