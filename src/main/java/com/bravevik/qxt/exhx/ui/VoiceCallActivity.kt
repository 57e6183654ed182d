package com.bravevik.qxt.exhx.ui

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.View
import android.widget.Toast

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.hyphenate.chat.EMCallStateChangeListener
import com.hyphenate.chat.EMClient
import com.superrtc.audio.WebRtcAudioRecord
import com.superrtc.audio.WebRtcAudioTrack
import com.bravevik.qxt.R
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.exhx.DefaultVideoRecordAdapter
import com.bravevik.qxt.exhx.VideoEncoder
import com.bravevik.qxt.utils.FileStorageUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.WhiteBoardDialog

import kotlinx.android.synthetic.main.activity_voice_call.*
import com.bravevik.qxt.beans.event.FloatCloseEvent
import org.greenrobot.eventbus.EventBus

/**
 * 1:1 voice call, the sibling of VideoCallActivity: dial, answer, reject, mute, speaker, record
 * the call's audio, in-call whiteboard and the audio float window.
 */
class VoiceCallActivity : CallingActivity() {

    companion object {
        const val EXTRA_IS_INCOMMING = "is_in_comming"
        const val EXTRA_TO_USERID = "to_user_id"
        const val EXTRA_FROM_USERID = "from_user_id"

        const val EXTRA_START_TIME = "start_time"
    }

    var unbinder: Unbinder? = null

    private var floatWindowBinder: FloatWindowService.FloatWindowBinder? = null
    private var floatWindowServiceConnection: ServiceConnection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_voice_call)

        unbinder = ButterKnife.bind(this)

        isVoiceType = true

        isInComming = intent.getBooleanExtra(EXTRA_IS_INCOMMING, false)
        toUserName = intent.getStringExtra(EXTRA_TO_USERID) ?: ""
        fromUsername = intent.getStringExtra(EXTRA_FROM_USERID) ?: ""
        callingStartTime = intent.getLongExtra(EXTRA_START_TIME, callingStartTime)

        // A recovered call resumes in the voice state. An outgoing call is placed now. An incoming
        // call waits for the accept button.
        if (recoverStatus) {
            callingState = STATE_IN_VOICE_CALLING
        } else if (!isInComming) {
            handler.sendEmptyMessage(MSG_MAKE_VOICE_CALL)
        }

        updateCallingState()
    }

    override fun onStart() {
        super.onStart()
        // 加载用户头像
        Avatar.with(this)
                .loadByImUser(if (isInComming) fromUsername else toUserName)
                .into(ivAvatar)
                .into(tvName)

        // A live service connection means the user is returning from the float window.
        if (floatWindowServiceConnection != null) {
            doStopFloatWindow()
        }
    }

    private val REQ_CODE_GRANT_FLOAT_WINDOW_PERMISSION = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CODE_GRANT_FLOAT_WINDOW_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    ToastUtils.showToast("授权成功")
                    tvTiming.post { doStartFloatWindow() }
                } else {
                    ToastUtils.showToast("授权失败")
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground during a call switches to the float window.
        if (EMClient.getInstance().callManager().callState != EMCallStateChangeListener.CallState.IDLE) {
            openFloatWindow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        encoder?.stop()
        unbinder?.unbind()
        stopService(Intent(this, FloatWindowService::class.java))
        floatWindowServiceConnection?.let { unbindService(it) }
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您想退出到浮窗模式吗？")
                .setNegativeButton("挂断", DialogInterface.OnClickListener { dialog, which -> super.onBackPressed() })
                .setPositiveButton("浮窗") { dialog, which -> moveTaskToBack(true) }
                .show()
    }

    @OnClick(R.id.llHangup)
    fun onHangUpClicked() {
        handler.sendEmptyMessage(MSG_END_CALL)
    }

    @OnClick(R.id.llReject)
    fun onRejectClicked() {
        handler.sendEmptyMessage(MSG_REJECT_CALL)
    }

    @OnClick(R.id.llAccept)
    fun onAnswerClicked() {
        handler.sendEmptyMessage(MSG_ANSWER_CALL)
    }

    @OnClick(R.id.llSilence)
    fun onSilenceClicked() {
        setMute(!isMute, true)
        updateCallingState()
    }

    @OnClick(R.id.llSpeakerOut)
    fun onSpeekerOnClicked() {
        // The speaker toggle is ignored until the call is connected.
        if (callingState != STATE_IN_VOICE_CALLING) {
            return
        }
        if (audioManager.isSpeakerphoneOn) {
            closeSpeekerOn()
        } else {
            openSpeekerOn()
        }
        updateCallingState()
    }

    var encoder: VideoEncoder? = null
    var encoderFilePath: String? = null

    /**
     * Records the call's two audio sides into one file: the first tap starts, the next stops.
     */
    @OnClick(R.id.llRecordVoice)
    fun onRecordVideoClicked() {
        if (encoder == null) {
            encoder = VideoEncoder()
            encoder!!.listener = object : VideoEncoder.EncoderListener {
                override fun onStart() {
                    runOnUiThread {
                        recordStartTime = System.currentTimeMillis()
                        Toast.makeText(baseContext, "开始录音", Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onStop() {
                    runOnUiThread { ToastUtils.showToast("已保存在$encoderFilePath") }
                    encoder?.release()
                }
                override fun onError(errorCode: Int) {
                    runOnUiThread {
                        val errString = if (errorCode == -1) "录制时间太短" else "录制失败"
                        Toast.makeText(baseContext, errString, Toast.LENGTH_SHORT).show()
                    }
                    encoder?.release()
                }
            }
            val dataSource = DefaultVideoRecordAdapter(WebRtcAudioRecord.getInstance(), WebRtcAudioTrack.getInstance())
            val filePath = FileStorageUtils.getRecordDirPath() + "/" + System.currentTimeMillis() + ".mp4"
            encoder!!.start(filePath, dataSource)
            encoderFilePath = filePath
            llRecordVoice.isSelected = true
        } else {
            encoder?.stop()
            encoder = null
            llRecordVoice.isSelected = false
        }
    }

    @OnClick(R.id.ivTurningToFloatWindow)
    fun onTurningToFloatWindow() {
        openFloatWindow()
    }

    @OnClick(R.id.flShowWhiteBoard)
    fun onShowWhiteBoardClicked() {
        WhiteBoardDialog(this, if (isInComming) fromUsername else toUserName).show()
    }

    // 开启浮窗
    private fun openFloatWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName)
                ), REQ_CODE_GRANT_FLOAT_WINDOW_PERMISSION)
            } else {
                doStartFloatWindow()
            }
        } else {
            ToastUtils.showToast("系统版本过低，不持之悬浮窗模式")
        }
    }

    /**
     * Binds the float window with this call's parameters (type 1, the audio window); the window's
     * close icon brings the call back to this screen.
     */
    private fun doStartFloatWindow() {
        if (floatWindowServiceConnection != null) {
            return
        }
        floatWindowServiceConnection = FloatWindowServiceConnection()
        intent.putExtra("FLOAT_WINDOW_TYPE", FloatWindowService.TYPE_AUDIO)
        intent.putExtra(EXTRA_IS_INCOMMING, isInComming)
        intent.putExtra(EXTRA_TO_USERID, toUserName)
        intent.putExtra(EXTRA_FROM_USERID, fromUsername)
        intent.putExtra(EXTRA_START_TIME, callingStartTime)
        intent.setClass(this, FloatWindowService::class.java)
        bindService(intent, floatWindowServiceConnection!!, Context.BIND_AUTO_CREATE)
        startService(Intent(this, EmplyService::class.java))
        closeSensor()
    }

    internal fun doStopFloatWindow() {
        floatWindowServiceConnection?.let { unbindService(it) }
        // EmplyService holds the window by its own binding too.
        EventBus.getDefault().post(FloatCloseEvent())
        floatWindowServiceConnection = null
        openSensor()
    }

    inner class FloatWindowServiceConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            floatWindowBinder?.setListener(null)
            floatWindowBinder = null
            floatWindowServiceConnection = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            floatWindowBinder = service as? FloatWindowService.FloatWindowBinder
            floatWindowBinder?.setListener(object : FloatWindowService.FloatWindowCloseListener {
                override fun onClosed() {
                    this@VoiceCallActivity.doStopFloatWindow()
                    moveTaskToBack(false)
                }
            })
            moveTaskToBack(true)
        }
    }

    override fun onMakeVoiceCallFailed(reason: String) {
        runOnUiThread { Toast.makeText(applicationContext, "网络错误，发起实时会话失败", Toast.LENGTH_SHORT).show() }
    }

    override fun onCallingStateChange(callingState: Int) {
        super.onCallingStateChange(callingState)
        runOnUiThread { updateCallingState() }
    }

    override fun onTiming() {
        super.onTiming()
        if (callingState != STATE_IN_VOICE_CALLING) return
        val elapsed = System.currentTimeMillis() - callingStartTime
        tvTiming.text = String.format("%02d:%02d", elapsed / (1000 * 60), elapsed % (1000 * 60) / 1000)
    }

    override fun onNetworkDisconnected() {
        tvCallingError.text = "网络已断开"
        tvCallingError.visibility = View.VISIBLE
    }

    override fun onNetworkUnstable(error: EMCallStateChangeListener.CallError?) {
        tvCallingError.text = if (error == EMCallStateChangeListener.CallError.ERROR_NO_DATA) "没有通话数据" else "网络不稳定"
        tvCallingError.visibility = View.VISIBLE
    }

    override fun onNetworkNormal() {
        tvCallingError.visibility = View.GONE
    }

    override fun onDisconnected(error: EMCallStateChangeListener.CallError?) {
        val text = when (error) {
            EMCallStateChangeListener.CallError.REJECTED -> "对方拒绝接听"
            EMCallStateChangeListener.CallError.ERROR_BUSY -> "对方正在忙"
            EMCallStateChangeListener.CallError.ERROR_UNAVAILABLE -> "对方不在线"
            EMCallStateChangeListener.CallError.ERROR_TRANSPORT -> "连接失败"
            EMCallStateChangeListener.CallError.ERROR_NORESPONSE -> "无人接听"
            EMCallStateChangeListener.CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED -> "您的软件版本过低，无法发起实时通话"
            EMCallStateChangeListener.CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED -> "对方软件版本过低，无法发起实时通话"
            else -> null
        }
        tvCallingError.text = text
        tvCallingError.visibility = if (text == null) View.GONE else View.VISIBLE
        encoder?.stop()
    }

    fun updateCallingState() {
        val inComing = callingState == STATE_IN_COMING
        llSpeakerOut.visibility = if (inComing) View.INVISIBLE else View.VISIBLE
        llSilence.visibility = if (inComing) View.INVISIBLE else View.VISIBLE
        llHangup.visibility = if (inComing) View.GONE else View.VISIBLE
        llReject.visibility = if (inComing) View.VISIBLE else View.GONE
        llAccept.visibility = if (inComing) View.VISIBLE else View.GONE
        tvIncoming.visibility = if (inComing) View.VISIBLE else View.INVISIBLE
        llRecordVoice.visibility = if (callingState == STATE_IN_VOICE_CALLING) View.VISIBLE else View.INVISIBLE

        llSpeakerOut.isSelected = audioManager.isSpeakerphoneOn
        llSilence.isSelected = isMute
    }
}
