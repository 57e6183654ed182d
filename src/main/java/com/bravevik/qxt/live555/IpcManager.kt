package com.bravevik.qxt.live555

object IpcManager {

    private val ipCameraList = ArrayList<String>()
    private var ipScanner: IpScanner? = null
    private val listenerSet = LinkedHashSet<IpcListener>()

    /**
     * Builds a new list on each call, so callers never hold the internal one.
     */
    @Synchronized fun getIpCameraUrlList(): List<String> =
        ipCameraList.map { "rtsp://admin:PASSWORD_PLACEHOLDER@$it/h264/ch1/main/av_stream" }.toList()

    /**
     * Only one scan runs at a time; returns false while ipScanner is set.
     */
    @Synchronized fun startScan(): Boolean {
        if (ipScanner != null) {
            return false
        }
        ipScanner = IpScanner(
            554,
            object : IpScanner.ScanCallback {
                override fun onFound(ip: Set<String>?, hostIp: String?, port: Int) {
                    // Cleared before notifying, so listeners see isScanning() as false.
                    ipScanner = null
                    // A null result keeps the previous camera list.
                    ip?.run { refreshCameraList(this) }
                    notifyStateChanged()
                }

                override fun onNotFound(hostIp: String?, port: Int) {
                    ipScanner = null
                    notifyStateChanged()
                }
            }
        )
        // Started once set: a scan that ends at once clears ipScanner from its own thread.
        ipScanner?.startScan()
        // Lets listeners see isScanning() turn true.
        notifyStateChanged()
        return true
    }

    fun isScanning(): Boolean = ipScanner != null

    fun addListener(listener: IpcListener) {
        listenerSet.add(listener)
    }

    fun removeListener(listener: IpcListener) {
        listenerSet.remove(listener)
    }

    @Synchronized internal fun refreshCameraList(ipSet: Set<String>) {
        ipCameraList.clear()
        ipCameraList.addAll(ipSet)
    }

    internal fun notifyStateChanged() {
        for (listener in listenerSet) {
            listener.onIpcStateChanged()
        }
    }


    interface IpcListener {
        fun onIpcStateChanged()
    }
}
