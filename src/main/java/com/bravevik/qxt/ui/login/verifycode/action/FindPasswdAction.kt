/*
 * First step of password recovery: the entered code is checked through an AuthModel, and when the
 * server accepts it, the phone and the returned value are handed to the reset-password screen and
 * this screen closes. The verify event comes back over the event bus and is matched to this
 * action's own model. A rejected code or an error takes the screen out of busy mode. Only the
 * phone number is parceled; the model and activity reference are rebuilt in onCreate.
 */
package com.bravevik.qxt.ui.login.verifycode.action

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.AuthModel
import com.bravevik.qxt.ui.login.resetpasswd.ResetPasswdActivity
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import com.bravevik.qxt.utils.ToastUtils
import java.lang.ref.WeakReference

class FindPasswdAction(phone: String): BaseAction(phone) {

    private var activity: WeakReference<VerifyCodeActivity>? = null
    /**
     * Set in onCreate, so doAction or handleEvent before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authModel: AuthModel

    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun onCreate(activity: VerifyCodeActivity) {
        super.onCreate(activity)
        authModel = AuthModel()
        this.activity = WeakReference<VerifyCodeActivity>(activity)
    }

    /**
     * Overrides the base label for the kind of SMS this flow requests.
     */
    override fun getSmsType(): String {
        return "修改密码"
    }

    override fun doAction(activity: VerifyCodeActivity, code: String) {
        super.doAction(activity, code)
        authModel.verifySmsCode(phone, code)
    }

    override fun handleEvent(event: Event) {
        // Compared against the model created in onCreate, so events from any other AuthModel are
        // ignored.
        if (event.from == authModel) {
            when (event.subType) {
                AuthModel.SubType.TYPE_VERIFY_SMS_CODE -> handleVerifyCodeEvent(event)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        MProgressDialog.dismissProgress()
        activity?.get()?.exitSystemBusy()
    }

    private fun handleVerifyCodeEvent(event: Event) {
        MProgressDialog.dismissProgress()
        (event.content as? ApiResponse<*>)?.let {
            when (it.code) {
                // On code 200 the response data is forwarded as the SMS code for the reset screen;
                // a null value is put into the extra as null.
                200 -> onVerifyCodeSuccess(it.data as String?)
                else -> {
                    ToastUtils.showToast("验证失败 ${it.msg}")
                    activity?.get()?.exitSystemBusy()
                }
            }
        }
    }

    private fun onVerifyCodeSuccess(smsCode: String?) {
        // If the activity has been collected, nothing is started and no screen is closed.
        activity?.get()?.let {
            val intent = Intent(it, ResetPasswdActivity::class.java)
            intent.putExtra("PHONE", phone)
            intent.putExtra("SMS_CODE", smsCode)
            it.startActivity(intent)
            // Finishing after starting removes the code screen from the back stack, so Back from
            // the reset screen does not return to code entry.
            it.finish()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FindPasswdAction> {
        override fun createFromParcel(parcel: Parcel): FindPasswdAction {
            return FindPasswdAction(parcel)
        }

        override fun newArray(size: Int): Array<FindPasswdAction?> {
            return arrayOfNulls(size)
        }
    }
}
