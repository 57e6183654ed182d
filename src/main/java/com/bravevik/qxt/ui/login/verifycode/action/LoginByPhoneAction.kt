/*
 * Logs in with phone and code, then chooses where to go based on the returned token. A 200
 * response whose token says the user has a password triggers a second login to the EaseMob
 * messaging service with the IM credentials from the token, and only when that also succeeds does
 * the user reach the main screen. A user without a password is sent to the set-password screen
 * instead. Successful paths save the phone as the remembered user name; rejected logins leave busy
 * mode and show a toast.
 */
package com.bravevik.qxt.ui.login.verifycode.action

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Token
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.models.AuthModel
import com.bravevik.qxt.ui.login.setpasswd.SetPasswdActivity
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.ToastUtils
import java.lang.ref.WeakReference

class LoginByPhoneAction(phone: String): BaseAction(phone) {

    /**
     * Set in onCreate, so doAction or handleEvent before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authModel: AuthModel
    private var activity: WeakReference<VerifyCodeActivity>? = null

    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun onCreate(activity: VerifyCodeActivity) {
        super.onCreate(activity)
        this.activity = WeakReference(activity)
        authModel = AuthModel()
    }

    override fun doAction(activity: VerifyCodeActivity, code: String) {
        authModel.loginByPhone(phone, code)
    }

    override fun handleEvent(event: Event) {
        // Only events from this action's own model are handled, and among them only the login
        // subtype.
        if (event.from == authModel) {
            when (event.subType) {
                AuthModel.SubType.TYPE_LOGIN -> handleLoginEvent(event)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        MProgressDialog.dismissProgress()
        activity?.get()?.exitSystemBusy()
    }

    private fun handleLoginEvent(event: Event) {
        MProgressDialog.dismissProgress()
        (event.content as? ApiResponse<*>)?.let {
            when(it.code) {
                200 -> {
                    // A null havePassword counts as false: a token with no additionalInformation
                    // goes straight to onLoginSuccess(false) and the set-password screen.
                    if ((it.data as Token).additionalInformation?.havePassword == true) {
                        // The !! asserts that a password holder's token carries IM name and
                        // password; if either is missing, this throws before any callback runs.
                        EMHelper.loginEaseMob((it.data as Token).additionalInformation!!.imName!!, (it.data as Token).additionalInformation!!.imPassword!!, {
                            onEaseMobLoginSuccess()
                        }, {
                            onEaseMobLoginFailed()
                        })
                    } else {
                        onLoginSuccess(false)
                    }
                }
                else -> {
                    onLoginFailed(it.msg)
                }
            }
        }
    }

    private fun onLoginSuccess(withPasswd: Boolean) {
        // Stored under "user_name" on both branches, and only while the activity is still alive.
        activity?.get()?.let { PreferencesUtil(it).saveValue("user_name", phone) }
        // true is reached only after both the server login and the IM login succeeded; false means
        // the server login succeeded for a user who has no password yet.
        when(withPasswd) {
            true -> {
                ToastUtils.showToast("登录成功")
                activity?.get()?.let {
                    val intent = Intent(it, MainActivity::class.java)
                    it.startActivity(intent)
                    it.finish()
                }
            }
            false -> {
                activity?.get()?.let {
                    val intent = Intent(it, SetPasswdActivity::class.java)
                    // The set-password screen receives only the phone, not the SMS code.
                    intent.putExtra("PHONE", phone)
                    it.startActivity(intent)
                    it.finish()
                }
            }
        }
    }

    private fun onLoginFailed(msg: String?) {
        activity?.get()?.exitSystemBusy()
        ToastUtils.showToast("登录失败 $msg")
    }


    private fun onEaseMobLoginSuccess() {
        // The callback's thread is not relied on, so the UI work is posted to the UI thread; if
        // the activity is gone, this callback does nothing.
        activity?.get()?.runOnUiThread {
            onLoginSuccess(true)
        }
    }

    private fun onEaseMobLoginFailed() {
        activity?.get()?.runOnUiThread {
            // An IM failure goes through the same path as a rejected server login, so the screen
            // leaves busy mode with an error toast even though the server login succeeded and
            // nothing is saved.
            onLoginFailed("环信登录失败")
        }
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginByPhoneAction> {
        override fun createFromParcel(parcel: Parcel): LoginByPhoneAction {
            return LoginByPhoneAction(parcel)
        }

        override fun newArray(size: Int): Array<LoginByPhoneAction?> {
            return arrayOfNulls(size)
        }
    }

}
