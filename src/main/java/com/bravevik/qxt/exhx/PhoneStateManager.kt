package com.bravevik.qxt.exhx

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 监听系统电话的通话状态（TelephonyManager.CALL_STATE_*），转给登记的回调
 */
class PhoneStateManager private constructor(context: Context) {

    interface PhoneStateCallback {
        fun onCallStateChanged(state: Int, number: String?)
    }

    companion object {
        private var instance: PhoneStateManager? = null

        @JvmStatic
        @Synchronized
        fun get(context: Context): PhoneStateManager {
            return instance ?: PhoneStateManager(context.applicationContext).also { instance = it }
        }
    }

    private val callbacks = CopyOnWriteArrayList<PhoneStateCallback>()

    private val listener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            callbacks.forEach { it.onCallStateChanged(state, phoneNumber) }
        }
    }

    init {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    fun addStateCallback(callback: PhoneStateCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun removeStateCallback(callback: PhoneStateCallback) {
        callbacks.remove(callback)
    }
}
