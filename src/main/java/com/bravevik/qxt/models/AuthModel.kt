/*
 * Runs the sign-in, SMS code and password or phone change requests. Each method calls the Retrofit
 * auth service and subscribes with asApi, which makes this model the thread's current model while
 * the request runs and then calls back with the ApiResponse. The callback passes that response to
 * listeners as an Event keyed by a receiver class and a SubType code. Login responses go to two
 * receivers: the screen that asked and every LoginMainType listener.
 */
package com.bravevik.qxt.models

import android.text.TextUtils
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IAuthService
import com.bravevik.qxt.apis.LoginMainType
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.ui.login.loginByPassword.LoginPasswordPresenter
import com.bravevik.qxt.ui.login.resetpasswd.ResetPasswdPresenter
import com.bravevik.qxt.ui.login.setpasswd.SetPasswdPresenter
import com.bravevik.qxt.ui.login.verifycode.VerifyCodePresenter
import com.bravevik.qxt.ui.login.verifycode.action.BindPhoneAction
import com.bravevik.qxt.ui.login.verifycode.action.FindPasswdAction
import com.bravevik.qxt.ui.login.verifycode.action.LoginByPhoneAction

class AuthModel : BaseModel() {
    /**
     * Created on first use, so ApiManager.retrofit must be set up before the first request.
     */
    private val authService by lazy {
        ApiManager.retrofit.create(IAuthService::class.java)
    }

    /**
     * Sends the client key and secret with the credentials and returns the subscriber from asApi.
     */
    fun loginByPasswd(phone: String, passwd: String, imageId: String, imageCode: String) =
            authService.loginByPasswd(phone, passwd, imageId, imageCode, ApiManager.clientKey, ApiManager.clientSecret)
                    .asApi(this) {
                        EventManager.eventBus.post(Event(this, LoginPasswordPresenter::class.java, SubType.TYPE_LOGIN, it))
                        modelPost(LoginMainType::class.java, SubType.TYPE_LOGIN, it)
                    }

    /**
     * Returns Unit, so the caller gets no handle to this request's subscriber.
     */
    fun sendSmsVerifyCode(phone: String, type: String) {
        authService.sendSmsVerifyCode(phone, type)
                .asApi(this) { EventManager.eventBus.post(Event(this, VerifyCodePresenter::class.java, SubType.TYPE_SEND_VERIFY_CODE, it)) }
    }

    fun loginByPhone(phone: String, smsCode: String) {
        authService.loginByPhone(phone, smsCode, ApiManager.clientKey, ApiManager.clientSecret)
                .asApi(this) {
                    EventManager.eventBus.post(Event(this, LoginByPhoneAction::class.java, SubType.TYPE_LOGIN, it))
                    modelPost(LoginMainType::class.java, SubType.TYPE_LOGIN, it)

                }
    }

    /**
     * oldPasswd may be null; one response is posted to both the set-password and reset-password
     * presenters.
     */
    fun setPasswd(oldPasswd: String?, newPasswd: String) {
        authService.setPassword(oldPasswd, newPasswd)
                .asApi(this) {
                    EventManager.eventBus.post(Event(this, SetPasswdPresenter::class.java, SubType.TYPE_SET_PASSWD, it))
                    EventManager.eventBus.post(Event(this, ResetPasswdPresenter::class.java, SubType.TYPE_RESET_PASSWD, it))
                }
    }

    // Falls back to the logged-in user's phone number when none is given
    fun findPasswd(smsCode: String?, newPasswd: String?, phonePramter: String?) =
            if (phonePramter.isNullOrEmpty() && ApiManager.token?.additionalInformation?.phoneNumber.isNullOrEmpty()) null
            else authService.findPassword(if (phonePramter.isNullOrEmpty()) ApiManager.token?.additionalInformation?.phoneNumber else phonePramter, smsCode, newPasswd)
                    .asApi(this) {
                        // Reached only when the argument or the token supplied a phone; otherwise
                        // findPasswd returns null and sends nothing.
                        modelPost(ResetPasswdPresenter::class.java, SubType.TYPE_FIND_PASSWD, it)
                    }

    fun verifySmsCode(phone: String?, smsCode: String?) = authService.verifySmsCode(phone, smsCode)
            .asApi(this) {
                modelPost(FindPasswdAction::class.java, SubType.TYPE_VERIFY_SMS_CODE, it)
            }

    /**
     * Returns null with no request when the token holds no phone number; the stored number is sent
     * as the current one.
     */
    fun changeUserPhone(smsCode: String?, newPhone: String?) =
            ApiManager.token?.additionalInformation?.phoneNumber?.let { phoneNumber ->
                authService.changeUserPhone(phoneNumber, smsCode, newPhone)
                        .asApi(this) {
                            // The cached number changes only on code 200, so a later findPasswd
                            // fallback uses the new phone; the response is posted whatever its
                            // code.
                            if (it.code == 200) {
                                ApiManager.token?.additionalInformation?.phoneNumber = newPhone
                            }
                            modelPost(BindPhoneAction::class.java, SubType.TYPE_BIND_PHONE, it)
                        }
            }


    /**
     * Receivers tell events apart by receiver class plus this code, so codes only need to be
     * unique per receiver.
     */
    object SubType {
        const val TYPE_LOGIN = 0
        const val TYPE_SEND_VERIFY_CODE = 1
        const val TYPE_SET_PASSWD = 2
        const val TYPE_RESET_PASSWD = 3
        const val TYPE_FIND_PASSWD = 4
        const val TYPE_VERIFY_SMS_CODE = 5
        const val TYPE_BIND_PHONE = 6
    }
}
