/*
 * Base for the actions a verification-code screen runs once the user enters a code; it holds the
 * phone number, subscribes itself to the shared event bus, and can be passed through a Parcel. The
 * screen is expected to call onCreate first, then doAction with the entered code, and onDestory on
 * teardown. Results come back as bus events rather than return values. Subclasses override these
 * hooks and add their own model fields, which onDestory releases.
 */
package com.bravevik.qxt.ui.login.verifycode.action

import android.os.Parcel
import android.os.Parcelable
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.BaseModel
import com.bravevik.qxt.ui.login.verifycode.VerifyCodeActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseAction(val phone: String) : EventReceiver, Parcelable {

    /**
     * Reads the single string that writeToParcel wrote; a null there fails with
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    open fun onCreate(activity: VerifyCodeActivity) {
        // Until this registration runs, the subscribed onDispatchEvent receives no events.
        EventManager.eventBus.register(this)
    }

    open fun onDestory(activity: VerifyCodeActivity) {
        // Release every BaseModel held in a field of the concrete action
        var fields = javaClass.getDeclaredFields()
        if (fields != null && fields.isNotEmpty()) {
            for (field in fields) {
                if (BaseModel::class.java.isAssignableFrom(field.getType())) {
                    // Needed because subclass model fields are private.
                    field.isAccessible = true
                    try {
                        (field.get(this) as BaseModel)?.releaseAll()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Unregistering comes last, so no further events are delivered once the models are
        // released.
        EventManager.eventBus.unregister(this)
    }

    open fun getSmsType(): String {
        return ""
    }

    open fun doAction(activity: VerifyCodeActivity, code: String) {

    }

    override fun handleEvent(event: Event) {

    }

    override fun handleError(throwable: Throwable) {

    }

    @Throws(HyphenateException::class)
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseAction> {
        override fun createFromParcel(parcel: Parcel): BaseAction {
            return BaseAction(parcel)
        }

        override fun newArray(size: Int): Array<BaseAction?> {
            return arrayOfNulls(size)
        }
    }
}
