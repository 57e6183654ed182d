/*
 * Binds the phone number to the current account. The entered code and phone go to an AuthModel,
 * and its bind-phone event, awaited on the event bus, becomes a toast plus either closing the
 * screen on success or leaving busy mode on failure. The screen is held weakly, so results that
 * arrive after it is gone only dismiss the progress dialog. Only the phone number is parceled; the
 * model and activity reference are rebuilt in onCreate.
 */
package com.bravevik.qxt.ui.login.verifycode.action

import android.os.Parcel
import android.os.Parcelable
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.AuthModel
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import com.bravevik.qxt.utils.ToastUtils
import com.maning.mndialoglibrary.MProgressDialog
import java.lang.ref.WeakReference

class BindPhoneAction(phone: String): BaseAction(phone) {

    private var activity: WeakReference<VerifyCodeActivity>? = null
    /**
     * Set in onCreate, so calling doAction or handleEvent before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authModel: AuthModel

    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun onCreate(activity: VerifyCodeActivity) {
        super.onCreate(activity)
        authModel = AuthModel()
        this.activity = WeakReference<VerifyCodeActivity>(activity)
    }

    override fun doAction(activity: VerifyCodeActivity, code: String) {
        authModel.changeUserPhone(code, phone)
    }

    override fun handleEvent(event: Event) {
        // Only events from the model instance this action created are handled; events that other
        // models post on the shared bus fall through.
        if (event.from == authModel) {
            when (event.subType) {
                AuthModel.SubType.TYPE_BIND_PHONE -> handleBindPhoneEvent(event)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        MProgressDialog.dismissProgress()
        activity?.get()?.exitSystemBusy()
    }

    private fun handleBindPhoneEvent(event: Event) {
        MProgressDialog.dismissProgress()
        (event.content as? ApiResponse<*>)?.let {
            when (it.code) {
                // Only code 200 counts as success; any other code, e.g. 400, shows the server
                // message.
                200 -> onBindPhoneSuccess()
                else -> onBindPhoneFailed(it.msg)
            }
        }
    }

    private fun onBindPhoneSuccess() {
        ToastUtils.showToast("绑定成功")
        activity?.get()?.finish()
    }

    private fun onBindPhoneFailed(msg: String?) {
        activity?.get()?.exitSystemBusy()
        ToastUtils.showToast("绑定失败 $msg")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BindPhoneAction> {
        override fun createFromParcel(parcel: Parcel): BindPhoneAction {
            return BindPhoneAction(parcel)
        }

        override fun newArray(size: Int): Array<BindPhoneAction?> {
            return arrayOfNulls(size)
        }
    }
}
