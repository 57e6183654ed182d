/*
 * Forwards the login request to AuthModel and handles the reply, which arrives as an Event. A 200
 * response carries a Token whose IM credentials are then used for an EaseMob login. The view is
 * told of success only after that second login, and any failure along the way goes to
 * onLoginFailed or responseException.
 */
package com.bravevik.qxt.ui.login.loginByPassword

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Token
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.models.AuthModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class LoginPasswordPresenter : BasePresenterImpl<LoginPasswordContract.View>(), LoginPasswordContract.Presenter {
    private val model = AuthModel()

    override fun loginByPasswd(phone: String, passwd: String, imageId: String, imageCode: String) {
        // Returns nothing. This presenter reports results only from handleEvent and handleError.
        model.loginByPasswd(phone, passwd, imageId, imageCode)
    }

    override fun handleEvent(event: Event) {
        // Events whose content is not an ApiResponse are ignored.
        val response = event.content as? ApiResponse<*>
        response?.let {
            // Any code other than 200 passes the server's msg to the view, and the EaseMob step is
            // skipped.
            if (it.code != 200) {
                //登录错误
                mView?.onLoginFailed(it.msg)
                return
            }
            val accessToken = (it.data as Token)
            val additionalInformation = accessToken.additionalInformation!!
            // The callbacks go through mView?, so nothing is called if the view has already
            // detached when EaseMob answers.
            EMHelper.loginEaseMob(
                additionalInformation.imName!!,
                additionalInformation.imPassword!!,
                ::onEaseMobLoginSuccess,
                ::onEaseMobLoginFailed
            )
        }
    }

    /**
     * Every thrown error is reported the same way, without a message.
     */
    override fun handleError(throwable: Throwable) {
        mView?.responseException()
    }

    private fun onEaseMobLoginSuccess() {
        mView?.onLoginSuccess()
    }

    private fun onEaseMobLoginFailed() {
        mView?.onLoginFailed("环信登录失败")
    }
}
