/*
 * Android bound service whose binder lets a client drive a native RTSP client and an IP camera
 * scanner. Binder calls go to the service's do* methods, which forward to static RTSPClient calls
 * and to IpcManager. Video and audio frames from the RTSPClient callback go to one shared
 * remotePlayerListener, and IpcManager state changes are relayed to remoteIpcListener. Both
 * listener fields are written from binder calls and read from callback threads. On unbind, the
 * intent action the client bound with decides which of the two is released.
 */
package com.bravevik.qxt.live555

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.util.Log

import com.rtsp.poe.rtsplive555.RTSPClient

class RtspService : Service() {
    companion object {
        /**
         * onUnbind compares the unbinding intent's action with these two strings; a null intent or
         * any other action releases nothing.
         */
        val ACTION_RTSP_PLAYER = "com.bravevik.RtspPlayer"
        val ACTION_IPC_SCANNER = "com.bravevik.IpcScanner"
    }

    /**
     * Holds one player client at a time; each createPlayer call overwrites it, so an earlier
     * caller stops receiving frames.
     */
    private var remotePlayerListener: IRtpFrameListener? = null

    override fun onBind(intent: Intent): IBinder {
        Log.e("rtspService", "onBind: ${intent.action}")
        NetworkUtils.preferTypeWifi(baseContext)
        return RtspServiceBinder()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.e("rtspService", "on unbind ${intent?.action}")
        if (intent?.action == ACTION_RTSP_PLAYER) {
            doReleasePlayer()
        } else if (intent?.action == ACTION_IPC_SCANNER) {
            doReleaseScanner()
        }
        return super.onUnbind(intent)
    }

    private var ipcListener: IpcManager.IpcListener? = null

    override fun onCreate() {
        super.onCreate()
        // The relay reads remoteIpcListener at event time, so a listener set later through
        // setIpcListener, or cleared by doReleaseScanner, takes effect without registering again.
        ipcListener = object : IpcManager.IpcListener {
            override fun onIpcStateChanged() {
                remoteIpcListener?.onIpcStateChanged()
            }
        }
        IpcManager.addListener(ipcListener!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same instance that onCreate registered; onCreate always assigns it, so the
        // !! holds once onCreate has run.
        IpcManager.removeListener(ipcListener!!)
    }

    private var remoteIpcListener: IRemoteIpcListener? = null

    /**
     * Each binder method only delegates to the service's methods or to static RTSPClient getters,
     * so the binder keeps no state of its own.
     */
    inner class RtspServiceBinder : IRtspServiceBinder.Stub() {
        override fun createPlayer(url: String, previewWidth: Int, previewHeight: Int, listener: IRtpFrameListener?) {
            doCreatePlayer(url, previewWidth, previewHeight, listener)
        }

        override fun releasePlayer() {
            doReleasePlayer()
        }

        override fun getAudioSampleRate(): Int {
            return RTSPClient.getAudioSampleRate()
        }

        override fun getAudioChannelsCount(): Int {
            return RTSPClient.getAudioChannelsCount()
        }

        override fun setIpcListener(listener: IRemoteIpcListener?) {
            remoteIpcListener = listener
        }

        override fun startScan(): Boolean {
            return doStartScan()
        }

        override fun isScanning(): Boolean {
            return doIsScanning()
        }

        override fun getIpCameraList(): MutableList<String> {
            // toMutableList builds a new list, which matches the MutableList return type of the
            // interface.
            return doGetIpCameraList().toMutableList()
        }

    }


    fun doCreatePlayer(url: String, previewWidth: Int, previewHeight: Int, listener: IRtpFrameListener?) {
        remotePlayerListener = listener
        // The callback is replaced on every createPlayer; null buffers are dropped, and len is
        // passed on unchanged.
        RTSPClient.setCallback(object : RTSPClient.Callback {
            override fun onFrame(data: ByteArray?, len: Int) {
                data?.let {
                    remotePlayerListener?.onVideoFrameReceived(it, len)
                }
            }

            override fun onAudioReceived(data: ByteArray?, len: Int) {
                data?.also {
                    remotePlayerListener?.onAudioFrameReceived(it, len)
                }
            }

        })
        var res = 0
        // RTSPClient.start runs on its own thread rather than the binder thread, so its result is
        // checked there. The log line marks when it returns.
        Thread(Runnable {
            res = RTSPClient.start(url)
            Log.e("rtspSer", "rtsp thread finished=============================")
            // A negative result from start counts as failure and releases the player; a result of
            // zero or more leaves the listener set until releasePlayer or unbind.
            if (res < 0) {
                doReleasePlayer()
            }
        }).start()
    }

    /**
     * Stops the client, then clears the listener; frames that arrive afterwards hit the ?. on a
     * null listener and are dropped.
     */
    fun doReleasePlayer() {
        RTSPClient.stop()
        remotePlayerListener = null
    }

    fun doReleaseScanner() {
        remoteIpcListener = null
    }

    fun doStartScan(): Boolean {
        return IpcManager.startScan()
    }

    fun doIsScanning(): Boolean {
        val cm = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // On API 23 and above this uses the network bound to the process, and below that the
        // process default network; name is null when neither is set.
        val name =if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.boundNetworkForProcess?.let { cm.getNetworkInfo(it) }?.typeName
        } else {
            ConnectivityManager.getProcessDefaultNetwork()?.let { cm.getNetworkInfo(it) }?.typeName
        }
        Log.e("network", "rtspService start scan $name")
        return IpcManager.isScanning()
    }

    fun doGetIpCameraList(): List<String> {
        return IpcManager.getIpCameraUrlList()
    }



    /**
     * Returns the name of the running process whose pid matches this one, or an empty string if
     * none matches.
     */
    private fun getCurrentProcessName(): String {
        val pid = Process.myPid()
        val myManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var name = ""
        for (process in myManager.runningAppProcesses) {
            if (process.pid == pid) {
                name = process.processName
            }
        }

        return name
    }

}
