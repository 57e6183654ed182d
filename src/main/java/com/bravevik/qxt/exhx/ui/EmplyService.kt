/*
 * Holds a binding to FloatWindowService while started, then drops it and stops itself when the
 * floating window closes. Each start registers with the default EventBus once. Closing arrives
 * either as a FloatCloseEvent on the main thread or through the close listener placed on the
 * FloatWindowBinder after connecting. Both paths unbind, clear the connection field and call
 * stopSelf, and onDestroy unregisters from EventBus.
 */
package com.bravevik.qxt.exhx.ui

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import com.bravevik.qxt.beans.event.FloatCloseEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EmplyService : Service() {
    internal var floatWindowServiceConnection: ServiceConnection? = null
    private var floatWindowBinder: FloatWindowService.FloatWindowBinder? = null
    /**
     * Not bindable; clients can only start it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        // A start binds only when no connection is held, so the field keeps the one connection
        // that is later unbound.
        if (floatWindowServiceConnection == null) {
            floatWindowServiceConnection = FloatWindowServiceConnection()
            bindService(Intent(this, FloatWindowService::class.java), floatWindowServiceConnection!!, Context.BIND_AUTO_CREATE)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Log.e("appdebug", "EmplyService-------");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notice(floatCloseEvent:FloatCloseEvent){
        // Clearing the field after unbinding keeps a later close from unbinding twice and lets a
        // new start bind afresh.
        floatWindowServiceConnection?.let { unbindService(it) }
        floatWindowServiceConnection = null
        stopSelf()
    }

    inner class FloatWindowServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // as? yields null if the service returns another IBinder type, in which case no close
            // listener is set.
            floatWindowBinder = service as? FloatWindowService.FloatWindowBinder
            floatWindowBinder?.setListener(object : FloatWindowService.FloatWindowCloseListener {
                override fun onClosed() {
                    floatWindowServiceConnection?.let { unbindService(it) }
                    floatWindowServiceConnection = null
                    stopSelf()
                }
            })
        }

        /**
         * Runs when the connection to the service is lost; the listener is detached and the field
         * cleared so the next start binds again.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            floatWindowBinder?.setListener(null)
            floatWindowBinder = null
            floatWindowServiceConnection = null
        }
    }

}
