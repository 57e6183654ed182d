/*
 * Offers voice, built-in camera, USB camera or network camera calls to one contact, and keeps the
 * network camera option's label in step with RemoteIpcManager. Attaching to the window binds the
 * click views, registers the listener and binds the manager, and detaching undoes those steps.
 * Each state change posts update() to redraw the label. A network camera click starts a scan,
 * calls the only found camera directly, or sends the list to SelectIPActivity.
 */
package com.bravevik.qxt.exhx.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.live555.RemoteIpcManager
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.ToastUtils

class VideoCallDialog(context: Context, private val toChatUsername : String) : Dialog(context) {

    private val ipcStateListener = IpcStateListener()
    var unbinder: Unbinder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_video_call)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        unbinder = ButterKnife.bind(this)
        RemoteIpcManager.setListener(ipcStateListener)
        RemoteIpcManager.bind(context)
        update()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unbinding mirrors the bind in onAttachedToWindow, and clearing the listener afterwards
        // stops the manager from calling back into this dialog once it is off screen.
        RemoteIpcManager.unbind(context)
        RemoteIpcManager.setListener(null)
        unbinder?.unbind()
    }

    @OnClick(R.id.flVideoCall)
    fun onVideoCallClicked() {
        CallingUtils.startVideoCalling(context, toChatUsername, EMClient.getInstance().currentUser)
        hide()
    }

    @OnClick(R.id.flVideoCallWithUsbCamera)
    fun onVideoCallWithUsbCamera() {
        CallingUtils.startVideoCalling(context, toChatUsername, EMClient.getInstance().currentUser, "USB")
        hide()
    }

    @OnClick(R.id.flVideoCallWithIpCamera)
    fun onVideoCallWithExtraCamera() {
        if (!RemoteIpcManager.isReady) {
            Toast.makeText(context, "远程服务未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        if (RemoteIpcManager.isScanning) {
            Toast.makeText(context, "正在搜索摄像头...", Toast.LENGTH_SHORT).show()
            return
        }
        val ipList = RemoteIpcManager.ipCameraUrlList
        // An empty list starts a scan instead, and the dialog stays open so its label can follow
        // the scan through update().
        if (ipList.size != 0){

            if (ipList.size>1){
                val bundle = Bundle()
                // These keys must match the extras SelectIPActivity reads in onCreate, and the
                // list travels as a JSON string.
                bundle.putString("to_user_id",toChatUsername)
                bundle.putString("from_user_id",EMClient.getInstance().currentUser)
                bundle.putString("KEY_IP_LIST", Gson().toJson(ipList))
                JumperUtils.jumpTo(context, SelectIPActivity().javaClass, bundle)
            }else{
                CallingUtils.startVideoCalling(context, toChatUsername, EMClient.getInstance().currentUser, ipList[0])
            }
            RemoteIpcManager.clear()
            hide()
        }else{
            RemoteIpcManager.startScan(context)
        }


    }

    @OnClick(R.id.flVoiceCall)
    fun onVoiceCallClicked() {
        CallingUtils.startVoiceCalling(context, toChatUsername, EMClient.getInstance().currentUser)
        hide()
    }

    /**
     * Picks the label by priority: not ready, then scanning, then no cameras, which also shows a
     * toast each time update runs, and otherwise the ready label. For example, a manager that is
     * ready, not scanning and holding two URLs gets the ready label.
     */
    fun update() {
        if (!RemoteIpcManager.isReady) {
            findViewById<TextView>(R.id.flVideoCallWithIpCamera).text = "摄像头服务未就绪！         "
        } else if (RemoteIpcManager.isScanning) {
            findViewById<TextView>(R.id.flVideoCallWithIpCamera).text = "正在搜索摄像头...          "
        }else if (RemoteIpcManager.ipCameraUrlList.size==0){
            findViewById<TextView>(R.id.flVideoCallWithIpCamera).text = "无外部摄像头，点击开始搜索"
            ToastUtils.showToast("请检查网络摄像头是否正常运行")
        } else {
            findViewById<TextView>(R.id.flVideoCallWithIpCamera).text = "视频聊天（外部摄像头）      "
        }
    }

    inner class IpcStateListener : RemoteIpcManager.IpcListener {
        override fun onIpcStateChanged() {
            // The callback posts to the label's view, so update() runs on that view's message
            // queue, where it is allowed to touch the views.
            findViewById<TextView>(R.id.flVideoCallWithIpCamera).post(Runnable {
                this@VideoCallDialog.update()
            })
        }
    }
}
