/*
 * Sends the reset request through an AuthModel and turns its outcome into view callbacks. The
 * result comes back through handleEvent, filtered by sender and sub-type, and thrown errors arrive
 * through handleError. When mView is null, both are dropped.
 */
package com.bravevik.qxt.ui.login.resetpasswd

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.AuthModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class ResetPasswdPresenter : BasePresenterImpl<ResetPasswdContract.View>(), ResetPasswdContract.Presenter{
    override fun handleError(throwable: Throwable) {
        // A throwable without a message yields an empty string.
        mView?.onPasswordFindFailed(throwable.message ?: "")
    }

    val authModel = AuthModel()

    override fun findPassword(smsCode: String, newPasswd: String?, phone: String?) {
        authModel.findPasswd(smsCode, newPasswd, phone)
    }

    override fun handleEvent(event: Event) {
        // subtype 4: find-password result from AuthModel
        if (event.from == authModel && event.subType == AuthModel.SubType.TYPE_FIND_PASSWD) {
            handleFindPasswdEvent(event)
        }
    }

    private fun handleFindPasswdEvent(event: Event) {
        val content = event.content
        if (content is ApiResponse<*>) {
            // Any code other than 200 counts as failure; content that is not an ApiResponse is
            // ignored entirely.
            if (content.code != 200) {
                mView?.onPasswordFindFailed(content.msg)
            } else {
                mView?.onPasswordFindSuccess()
            }
        }
    }
}
