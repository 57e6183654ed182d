/*
 * Sends the new password through AuthModel and turns the resulting event into a view callback. A
 * successful response starts an EaseMob login with the IM credentials held in ApiManager.token,
 * and only that login's outcome reaches the view, posted on the UI thread.
 */
package com.bravevik.qxt.ui.login.setpasswd

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Token
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.models.AuthModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class SetPasswdPresenter: BasePresenterImpl<SetPasswdContract.View>(), SetPasswdContract.Presenter {
    val authModel = AuthModel()

    override fun setPasswd(newPasswd: String) {
        // Returns nothing; the outcome comes back through handleEvent and handleError.
        authModel.setPasswd(null, newPasswd)
    }

    override fun handleEvent(event: Event) {
        // Events with any other subType are ignored.
        if (event.subType != 2)
            return

        // Content that is not an ApiResponse ends handling with no view callback.
        val rsp: ApiResponse<*> = event.content as? ApiResponse<*> ?: return
        if (rsp.code == 200){
            val token : Token? = ApiManager.token
            if (token != null) {
                val user : Token.AdditionalInformation = token.additionalInformation!!

                // Missing IM credentials are treated as a failed IM login, so the view still
                // receives onPasswdSetFailed.
                if (user.imName == null || user.imPassword == null) {
                    onEaseMobLoginFailed()
                } else {
                    EMHelper.loginEaseMob(user.imName!!, user.imPassword!!, {onEaseMobLoginSuccess()}, {onEaseMobLoginFailed()})
                }

            } else {
                mView?.onPasswdSetFailed("账号未登录")
            }
        } else {
            mView?.onPasswdSetFailed(rsp.msg)
        }
    }

    override fun handleError(throwable: Throwable) {
        mView?.onResponseException(throwable)
    }

    private fun onEaseMobLoginSuccess() {
        runOnUiThread {
            mView?.onPasswdSetSuccess()
        }
    }

    private fun onEaseMobLoginFailed() {
        runOnUiThread {
            mView?.onPasswdSetFailed("环信登录失败")
        }
    }

}
