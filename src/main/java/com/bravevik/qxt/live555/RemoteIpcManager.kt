package com.bravevik.qxt.live555

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

/**
 * 主进程里的网络摄像头搜索客户端：绑定 RtspService（ACTION_IPC_SCANNER），转发它的搜索状态
 */
object RemoteIpcManager {

    interface IpcListener {
        fun onIpcStateChanged()
    }

    private var binder: IRtspServiceBinder? = null
    private var listener: IpcListener? = null

    val isReady: Boolean get() = binder != null

    val isScanning: Boolean get() = try { binder?.isScanning ?: false } catch (e: Exception) { false }

    val ipCameraUrlList: List<String> get() = try { binder?.ipCameraList ?: emptyList() } catch (e: Exception) { emptyList() }

    private val remoteListener = object : IRemoteIpcListener.Stub() {
        override fun onIpcStateChanged() {
            listener?.onIpcStateChanged()
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = IRtspServiceBinder.Stub.asInterface(service)
            binder?.setIpcListener(remoteListener)
            listener?.onIpcStateChanged()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
            listener?.onIpcStateChanged()
        }
    }

    fun setListener(listener: IpcListener?) {
        this.listener = listener
    }

    fun bind(context: Context) {
        val intent = Intent(context, RtspService::class.java).apply { action = RtspService.ACTION_IPC_SCANNER }
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    fun unbind(context: Context) {
        try {
            binder?.setIpcListener(null)
            context.unbindService(connection)
        } catch (e: Exception) {
            // 没有绑定时无需解绑
        }
        binder = null
    }

    /**
     * 搜到的摄像头已交给通话；列表只存在 RtspService 里，本地没有要清的缓存
     */
    fun clear() {
    }

    fun startScan(context: Context) {
        if (binder == null) bind(context) else binder?.startScan()
    }
}
