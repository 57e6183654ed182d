/*
 * Runs the video-call screen on top of CallingActivity. It reads the call parameters from the
 * launch intent, picks a video source (the built-in camera, a USB camera, or a remote stream given
 * by URL) and attaches the local and remote views to the EMClient call manager. Button taps become
 * messages on the inherited handler, and callbacks from the base class update the labels, timers
 * and button bars. When the activity stops during a call, it moves the call into a floating window
 * by binding FloatWindowService with the call extras. onStart unbinds that service and attaches
 * the views to this activity again. A second handler animates the title and bottom bars and hides
 * them on its own 15 s after they are shown, unless a recording is running.
 */
package com.bravevik.qxt.exhx.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.hyphenate.chat.EMCallStateChangeListener
import com.hyphenate.chat.EMClient
import com.superrtc.audio.WebRtcAudioRecord
import com.superrtc.audio.WebRtcAudioTrack
import com.superrtc.sdk.RtcConnection
import com.superrtc.sdk.VideoView
import com.wuwang.libyuv.YuvUtils
import com.bravevik.qxt.R
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.exhx.DefaultVideoRecordAdapter
import com.bravevik.qxt.exhx.VideoEncoder
import com.bravevik.qxt.live555.RemoteRtpHelper
import com.bravevik.qxt.uvcamera.UvcCameraHelper
import com.bravevik.qxt.utils.FileStorageUtils
import com.bravevik.qxt.utils.NetworkStateUtils
import com.bravevik.qxt.utils.ShotUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.WhiteBoardDialog

import kotlinx.android.synthetic.main.activity_video_call.*

import java.util.Random
import com.bravevik.qxt.beans.event.FloatCloseEvent
import org.greenrobot.eventbus.EventBus

/**
 * Works with state inherited from CallingActivity (callingState, isMute, recoverStatus,
 * callingStartTime, audioManager, handler). Only the fields and flows below are defined here.
 */
class VideoCallActivity : CallingActivity() {

    /**
     * These keys are used in three places: the launch intent, the intent copied to
     * FloatWindowService in doStartFloatWindow, and the bundle in onSaveInstanceState. That keeps
     * the three in step.
     */
    companion object {
        const val EXTRA_IS_INCOMMING = "is_in_comming"
        const val EXTRA_TO_USERID = "to_user_id"
        const val EXTRA_FROM_USERID = "from_user_id"
        /**
         * A null value selects the built-in camera. The literal "USB" selects the USB camera. Any
         * other value is passed to RemoteRtpHelper as the stream address.
         */
        const val EXTRA_IPC_URL = "ipc_url"

        /**
         * Epoch millis of the call start. onTiming subtracts it from now, so passing it on keeps
         * the shown duration continuous when the call goes through the float window and back.
         */
        const val EXTRA_START_TIME = "start_time"
    }

    var unbinder : Unbinder? = null

    var ipcUrl : String? = null

    /**
     * A non-null floatWindowServiceConnection marks the float window as started.
     * doStartFloatWindow uses it to ignore repeat calls, and onStart uses it to decide whether to
     * tear the window down.
     */
    private var floatWindowBinder : FloatWindowService.FloatWindowBinder? = null
    private var floatWindowServiceConnection : ServiceConnection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_call)

        unbinder = ButterKnife.bind(this)

        isVoiceType = false

        isInComming = intent.getBooleanExtra(EXTRA_IS_INCOMMING, false)
        toUserName = intent.getStringExtra(EXTRA_TO_USERID)
        fromUsername = intent.getStringExtra(EXTRA_FROM_USERID)
        ipcUrl = intent.getStringExtra(EXTRA_IPC_URL)
        // If the extra is absent, the value the base class already holds is kept.
        callingStartTime = intent.getLongExtra(EXTRA_START_TIME, callingStartTime)

        Log.e("time", "video ------ $callingStartTime")

        // The error label stays hidden until a network or disconnect callback sets its text.
        tvCallingError.visibility = View.GONE

        localSurfaceView = findViewById(R.id.svLocal)
        remoteSurfaceView = findViewById(R.id.svRemote)

        localSurfaceView?.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit)
        remoteSurfaceView?.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill)

        // Each branch sets the call options' external-video flag before the views are attached to
        // the call manager in the next step.
        if(ipcUrl == null) {
            useInnerCamera()
        } else if(ipcUrl == "USB") {
            useUsbCamera()
        } else {
            useIpcCamera()
        }

        // svLocal and svRemote are the same views as localSurfaceView and remoteSurfaceView,
        // because both lookups use the same ids.
        EMClient.getInstance().callManager().setSurfaceView(svLocal, svRemote)

        // A recovered call is treated as already in video. An outgoing call is placed through the
        // handler. An incoming call waits here until Accept is tapped.
        if(recoverStatus){
            callingState = STATE_IN_VIDEO_CALLING
        } else if(!isInComming) {
            handler.sendEmptyMessage(MSG_MAKE_VIDEO_CALL)
        }

        updateCallingState()

        if(recoverStatus) {
            tvIncoming.visibility = View.INVISIBLE
            ivAvatar.visibility = View.INVISIBLE
            tvName.visibility = View.INVISIBLE

            llRecordVideo.visibility = View.VISIBLE
            llScreenShot.visibility = View.VISIBLE
        }

        // The mobile-data warning is shown only for incoming calls.
        if (isInComming && NetworkStateUtils.isCellular(this)) {
            ToastUtils.showToast("当前使用数据流量，视频聊天会造成较高流量费用")
        }
    }

    override fun onStart() {
        super.onStart()
        // 加载用户头像
        if (isInComming) {
            // Shows the other party: the caller when the call is incoming, the callee otherwise.
            // The same loader also fills in tvName.
            Avatar.with(this)
                    .loadByImUser(fromUsername)
                    .into(ivAvatar)
                    .into(tvName)
        } else {
            Avatar.with(this)
                    .loadByImUser(toUserName)
                    .into(ivAvatar)
                    .into(tvName)
        }

        // Coming back to the foreground while the float window is bound reverses what onStop did.
        // It unbinds the window and attaches the views here again.
        if(floatWindowServiceConnection != null) {
            doStopFloatWindow()
        }
    }

    /**
     * These request codes tell apart the two startActivityForResult calls. Any other code falls
     * through to super.
     */
    private val REQ_CODE_GRANT_FLOAT_WINDOW_PERMISSION = 1
    private val REQ_CODE_SCREEN_SHOT = 2

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is ignored here. Permission is checked again with canDrawOverlays, and
        // the window is started through a post on the local view rather than inside the result
        // callback.
        if(requestCode == REQ_CODE_GRANT_FLOAT_WINDOW_PERMISSION){
            //添加权限返回 true表示成功，false表示失败
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    ToastUtils.showToast("授权成功")
                    localSurfaceView?.post { doStartFloatWindow() }
                } else {
                    ToastUtils.showToast("授权失败")
                }
            }
        } else if(requestCode == REQ_CODE_SCREEN_SHOT) {
            // The data holds the screen-capture consent and goes to ShotUtils only on RESULT_OK.
            // On cancel nothing runs, and the bars hidden by onScreenShotClicked stay hidden until
            // the mask is tapped.
            if(Build.VERSION.SDK_INT >= 21) {
                if (resultCode == Activity.RESULT_OK) {
                    val shotUtils = ShotUtils(this)
                    shotUtils.setData(data, false)
                    shotUtils.startScreenShot(null)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStop() {
        super.onStop()

        val  callManager = EMClient.getInstance().callManager()

        // Leaving the foreground during any non-idle call state opens the float window. This may
        // first send the user to the overlay-permission settings.
        if(callManager.callState != EMCallStateChangeListener.CallState.IDLE) {
            Log.e("vcall", "doStartFloatWindow--------------onStop")
            openFloatWindow()
        }
    }

    /**
     * Both external sources are released whichever one was used. The surface views are detached
     * first, so the call manager no longer draws into views that are being destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        EMClient.getInstance().callManager().setSurfaceView(null, null)

        releaseIpcCamera()
        releaseUsbCamera()

        unbinder?.unbind()
        stopService(Intent(this, FloatWindowService::class.java))
        floatWindowServiceConnection?.let { unbindService(it) }
    }

    /**
     * "挂断" falls back to the default back handling, which finishes the activity. "浮窗" moves the
     * task to the back, which leads to onStop and so to the float window if the call is still
     * active.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您想退出到浮窗模式吗？")
                .setNegativeButton("挂断", DialogInterface.OnClickListener { dialog, which -> super.onBackPressed() })
                .setPositiveButton("浮窗") { dialog, which -> moveTaskToBack(true) }
                .show()
    }

    /**
     * The hang-up, reject and accept buttons only queue messages on the inherited handler. The
     * handling itself lives in the base class.
     */
    @OnClick(R.id.llHangup)
    fun onHangUpClickedd() {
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

    @OnClick(R.id.llSwitchCamera)
    fun onSwitchCameraClicked() {
        EMClient.getInstance().callManager().switchCamera()
    }

    /**
     * Tapping mute forces callingState to the in-video state, then flips isMute through setMute
     * and redraws the buttons.
     */
    @OnClick(R.id.llSilence)
    fun onSilenceClicked() {
        if(callingState != STATE_IN_VIDEO_CALLING) {
            callingState = STATE_IN_VIDEO_CALLING
        }
        if(isMute) {
            setMute(false, true)
        } else {
            setMute(true, true)
        }
        updateCallingState()
    }

    /**
     * The speaker toggle is ignored unless the call is in video or was recovered. In either case
     * the state is forced to in-video before the toggle.
     */
    @OnClick(R.id.llSpeakerOut)
    fun onSpeekerOnClicked() {
        if(callingState != STATE_IN_VIDEO_CALLING) {
            if(!recoverStatus) {
                return
            }
            callingState = STATE_IN_VIDEO_CALLING
        }
        if(audioManager.isSpeakerphoneOn) {
            closeSpeekerOn()
        } else {
            openSpeekerOn()
        }
        updateCallingState()
    }

    private var projectionManager : MediaProjectionManager? = null

    var encoder : VideoEncoder? = null
    var encoderFilePath : String? = null

    /**
     * Tapping this starts a recording or stops one. Each listener captures its own `recording`
     * instance and only clears `encoder` if that field still points to it. Example: start A, stop
     * it (encoder is set to null at once), then start B. When A's onStop arrives, encoder is B, so
     * B is kept and only A is released.
     */
    @OnClick(R.id.llRecordVideo)
    fun onRecordVideoClicked() {
        if(encoder == null) {
            val recording = VideoEncoder()
            encoder = recording
            encoder!!.listener = (object : VideoEncoder.EncoderListener {
                override fun onStart() {
                    runOnUiThread {
                        recordStartTime = System.currentTimeMillis()
                        llRecordTiming.visibility = View.VISIBLE
                        Toast.makeText(baseContext, "开始录制", Toast.LENGTH_SHORT).show()
                        showButtonsBars()
                    }
                }
                override fun onStop() {
                    runOnUiThread {
                        llRecordTiming.visibility = View.GONE
                        ToastUtils.showToast("已保存在$encoderFilePath")
                        if(encoder === recording) {
                            encoder = null
                            tvRecordState.text = "录像"
                        }
                    }
                    // release runs on the encoder's callback thread right after the UI update is
                    // queued. It does not wait for that update to run.
                    recording.release()
                }
                override fun onError(errorCode: Int) {
                    runOnUiThread {
                        // Error code -1 is reported as "too short". Every other code gets the
                        // generic failure text.
                        val errString = if(errorCode == -1) "录制时间太短" else "录制失败"
                        Toast.makeText(baseContext, errString, Toast.LENGTH_SHORT).show()
                        if(encoder === recording) {
                            encoder = null
                            tvRecordState.text = "录像"
                        }
                    }
                    recording.release()
                }
            })
            // Both audio directions and the local view together feed the recording. This means the
            // file gets both sides' audio and the local picture.
            val audioIn = WebRtcAudioRecord.getInstance()
            val audioOut = WebRtcAudioTrack.getInstance()
            val videoOut = svLocal
            val dataSource = DefaultVideoRecordAdapter(audioIn, audioOut, videoOut)
            // The random int is added after the millisecond timestamp so that two recordings
            // started in the same millisecond still get different file names.
            val filePath = FileStorageUtils.getRecordDirPath() + "/" + System.currentTimeMillis() + "_" + random.nextInt() + ".mp4"
            encoder!!.start(filePath, dataSource)
            encoderFilePath = filePath
            tvRecordState.text = "停止录像"
        } else {
            // The field is cleared at once, so the next tap starts a new encoder. The old
            // encoder's listener later skips its reset because of the identity check.
            encoder?.stop()
            encoder = null
            tvRecordState.text = "录像"
        }
    }

    val random = Random()

    /**
     * The bars are hidden without animation so they are absent from the capture. Because the hide
     * message is queued on viewHandler first, the posted block runs only after the bars have moved
     * away.
     */
    @OnClick(R.id.llScreenShot)
    fun onScreenShotClicked() {
        if(Build.VERSION.SDK_INT >= 21) {
            hideButtonsBarsImmediately()
            viewHandler.post {
                projectionManager = baseContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                startActivityForResult(projectionManager?.createScreenCaptureIntent(), REQ_CODE_SCREEN_SHOT)
                overridePendingTransition(R.anim.screenshot_activity_in_anim, R.anim.screenshot_activity_out_anim)
            }
        } else {
            ToastUtils.showToast("系统版本过低，不支持该功能")
        }
    }

    /**
     * Written only inside viewHandler, so it changes when the message is handled, not when show or
     * hide is requested.
     */
    internal var isButtonsHide : Boolean = false

    @OnClick(R.id.mask)
    fun onMaskClicked() {
        if(isButtonsHide) {
            showButtonsBars()
        } else {
            hideButtonsBars()
        }
    }

    @OnClick(R.id.ivTurnToFloat)
    fun onTurningToFloatWindow() {
        openFloatWindow()
    }

    @OnClick(R.id.btnShowWhiteBoard)
    fun onShowWhiteBoardClicked() {
        // The whiteboard is opened for the other party in the call, chosen the same way as the
        // avatar.
        WhiteBoardDialog(this, if(isInComming) fromUsername else toUserName).show()
    }

    // 开启浮窗
    private fun openFloatWindow() {
        // On API 23 and later without the overlay permission, the settings page opens, and
        // onActivityResult starts the window if permission was granted. Below API 23, only a toast
        // is shown.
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
     * Holds the speakerphone state from before the float window forced the speaker on.
     * doStopFloatWindow turns the speaker off again only if it was off here.
     */
    private var savedSpeakerState = false

    /**
     * The call extras are written into this activity's own intent, which is then retargeted at
     * FloatWindowService. The service therefore gets the same parameters this screen was launched
     * with. After this, getIntent() points at the service class.
     */
    private fun doStartFloatWindow() {
        if(floatWindowServiceConnection != null) {
            return
        }
        Log.e("vcall", "doStartFloatWindow--------------")
        savedSpeakerState = audioManager.isSpeakerphoneOn
        floatWindowServiceConnection = FloatWindowServiceConnection()
        intent.putExtra("FLOAT_WINDOW_TYPE", FloatWindowService.TYPE_VIDEO)
        intent.putExtra(EXTRA_IS_INCOMMING, isInComming)
        intent.putExtra(EXTRA_TO_USERID, toUserName)
        intent.putExtra(EXTRA_FROM_USERID, fromUsername)
        intent.putExtra(EXTRA_IPC_URL, ipcUrl)
        intent.putExtra(EXTRA_START_TIME, callingStartTime)
        Log.e("vcall", "toUserName -----" + toUserName)

        intent.setClass(this, FloatWindowService::class.java)
        bindService(intent, floatWindowServiceConnection, Context.BIND_AUTO_CREATE)
        startService(Intent(this, EmplyService::class.java))

        // In the float window, the sensor is closed and the speaker forced on. doStopFloatWindow
        // undoes both.
        closeSensor()
        openSpeekerOn()
    }

    /**
     * Unbinds, announces the close on EventBus, takes the surface views back from the window and
     * clears the connection so a later doStartFloatWindow can bind again.
     */
    internal fun doStopFloatWindow() {
        floatWindowServiceConnection?.let { unbindService(it) }
        // EmplyService holds the window by its own binding too.
        EventBus.getDefault().post(FloatCloseEvent())
        EMClient.getInstance().callManager().setSurfaceView(svLocal, svRemote)
        floatWindowServiceConnection = null
        openSensor()
        if(!savedSpeakerState) {
            closeSpeekerOn()
        }
    }

    /**
     * Connects the float window service to this activity. Binding hides the activity, and closing
     * the window calls back into doStopFloatWindow.
     */
    inner class FloatWindowServiceConnection : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            // Clears the listener and both references so a dropped service leaves no half-bound
            // state behind.
            floatWindowBinder?.setListener(null)
            floatWindowBinder = null
            floatWindowServiceConnection = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The safe cast gives null for a binder of another type. In that case no close
            // listener is set, but the activity still moves to the back.
            floatWindowBinder = service as? FloatWindowService.FloatWindowBinder
            floatWindowBinder?.setListener(object : FloatWindowService.FloatWindowCloseListener {
                override fun onClosed() {
                    this@VideoCallActivity.doStopFloatWindow()
                    // With nonRoot set to false, moveTaskToBack acts only if this activity is the
                    // root of its task.
                    moveTaskToBack(false)
                }
            })
            moveTaskToBack(true)
        }
    }

    /**
     * The reason is not shown to the user. The toast goes through runOnUiThread because this
     * callback may arrive off the main thread.
     */
    override fun onMakeVideoCallFailed(reason: String) {
        runOnUiThread { Toast.makeText(applicationContext, "网络错误，发起实时会话失败", Toast.LENGTH_SHORT).show() }
    }

    private var bottomAnimator : ValueAnimator? = null
    private var topAnimator : ValueAnimator? = null

    /**
     * These codes belong only to viewHandler and are separate from the MSG_ codes on the inherited
     * handler.
     */
    private val MSG_SHOW_BUTTONS = 0
    private val MSG_HIDE_BUTTONS = 1
    private val MSG_HIDE_BUTTONS_IMMED = 2

    /**
     * A Handler created with no arguments is tied to the looper of the thread that builds the
     * activity. That is why the bar animations and isButtonsHide always change on that thread.
     */
    private val viewHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when(msg?.what) {
                MSG_SHOW_BUTTONS, MSG_HIDE_BUTTONS -> {
                    bottomAnimator?.cancel()
                    // With a single value, ofInt animates from 0 to that value. start() therefore
                    // hides the bars and reverse() brings them back. Example: a 120 px bottom bar
                    // scrolls its content to y = -120 over 200 ms, which pushes it below the
                    // frame, while the title scrolls to +120, which pushes it up and out.
                    bottomAnimator = ValueAnimator.ofInt(flBottom.measuredHeight)
                    bottomAnimator?.addUpdateListener { animation ->
                        flBottom.scrollTo(0, -((animation.animatedValue as Int)))
                    }
                    bottomAnimator?.duration = 200

                    topAnimator?.cancel()
                    topAnimator = ValueAnimator.ofInt(flTitle.measuredHeight)
                    topAnimator?.addUpdateListener { animation ->
                        flTitle.scrollTo(0, (animation.animatedValue as Int))
                    }
                    topAnimator?.duration = 200

                    when(msg?.what) {
                        MSG_SHOW_BUTTONS -> {
                            isButtonsHide = false
                            bottomAnimator?.reverse()
                            topAnimator?.reverse()
                            // While the recording timer is visible, the bars stay up. Otherwise
                            // they hide themselves after 15 000 ms unless another show or hide
                            // removes this message first.
                            if(llRecordTiming.visibility != View.VISIBLE) {
                                sendEmptyMessageDelayed(MSG_HIDE_BUTTONS, 15000)
                            }
                        }
                        MSG_HIDE_BUTTONS -> {
                            isButtonsHide = true
                            bottomAnimator?.start()
                            topAnimator?.start()
                        }
                    }
                }
                // Cancels any running animation and jumps straight to the hidden end positions,
                // using the same measured heights as the animators.
                MSG_HIDE_BUTTONS_IMMED -> {
                    bottomAnimator?.cancel()
                    topAnimator?.cancel()
                    flTitle.scrollTo(0, flTitle.measuredHeight)
                    flBottom.scrollTo(0, -flBottom.measuredHeight)
                    isButtonsHide = true
                }
            }
        }
    }

    /**
     * Does nothing if the bars are already shown. Removing pending show and hide messages,
     * including the 15 s auto-hide, leaves exactly one fresh request queued, even if two calls
     * arrive before the first one is handled.
     */
    internal fun showButtonsBars() {
        if(!isButtonsHide) {
            return
        }
        viewHandler.removeMessages(MSG_HIDE_BUTTONS)
        viewHandler.removeMessages(MSG_SHOW_BUTTONS)
        viewHandler.sendEmptyMessage(MSG_SHOW_BUTTONS)
    }

    /**
     * Same de-duplication as showButtonsBars, but toward the animated hide.
     */
    private fun hideButtonsBars() {
        if(isButtonsHide) {
            return
        }
        viewHandler.removeMessages(MSG_HIDE_BUTTONS)
        viewHandler.removeMessages(MSG_SHOW_BUTTONS)
        viewHandler.sendEmptyMessage(MSG_HIDE_BUTTONS)
    }

    /**
     * Uses the same guard and de-duplication but queues the unanimated hide. Nothing happens if
     * the bars are already hidden.
     */
    private fun hideButtonsBarsImmediately() {
        if(isButtonsHide) {
            return
        }
        viewHandler.removeMessages(MSG_HIDE_BUTTONS)
        viewHandler.removeMessages(MSG_SHOW_BUTTONS)
        viewHandler.sendEmptyMessage(MSG_HIDE_BUTTONS_IMMED)
    }

    /**
     * hideButtonsBars only queues a message, so calling it from any thread is fine. The view
     * refresh itself is moved to the UI thread.
     */
    override fun onCallingStateChange(callingState: Int) {
        super.onCallingStateChange(callingState)
        if(callingState == STATE_IN_VIDEO_CALLING) {
            hideButtonsBars()
        }
        runOnUiThread { updateCallingState() }
    }

    /**
     * Worked example: 125 400 ms elapsed gives m = 2 and s = 5, shown as "02:05". Minutes are not
     * capped at 60, so 3 725 000 ms shows "62:05".
     */
    override fun onTiming() {
        super.onTiming()
        val elapsed = System.currentTimeMillis() - callingStartTime
        var m = elapsed / (1000 * 60)
        var s = elapsed % (1000 * 60) / 1000
        tvTiming.text = String.format("%02d:%02d", m, s)

        if(llRecordTiming.visibility == View.VISIBLE) {
            val recordElapsed = System.currentTimeMillis() - recordStartTime
            m = recordElapsed / (1000 * 60)
            s = recordElapsed % (1000 * 60) / 1000
            tvRecordTiming.text = String.format("%02d:%02d", m, s)
            // The red dot flips visibility on each tick, so it blinks for as long as the recording
            // timer is visible.
            vRecordRedDot.visibility = if(vRecordRedDot.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun onNetworkDisconnected() {
        tvCallingError.text = "网络已断开"
        tvCallingError.visibility = View.VISIBLE
    }

    /**
     * ERROR_NO_DATA gets its own text. Every other error, including null, shows the generic
     * unstable-network text.
     */
    override fun onNetworkUnstable(error: EMCallStateChangeListener.CallError?) {
        when(error) {
            EMCallStateChangeListener.CallError.ERROR_NO_DATA -> {
                tvCallingError.text = "没有通话数据"
                tvCallingError.visibility = View.VISIBLE
            }
            else -> {
                tvCallingError.text = "网络不稳定"
                tvCallingError.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A normal network only hides the label. The text is left as it was until the next error sets
     * it.
     */
    override fun onNetworkNormal() {
        tvCallingError.visibility = View.GONE
    }

    /**
     * Unlisted errors, including null, hide the label.
     */
    override fun onDisconnected(error: EMCallStateChangeListener.CallError?) {
        when(error) {
            EMCallStateChangeListener.CallError.REJECTED -> {
                tvCallingError.text = "对方拒绝接听"
                tvCallingError.visibility = View.VISIBLE
            }
            EMCallStateChangeListener.CallError.ERROR_BUSY -> {
                tvCallingError.text = "对方正在忙"
                tvCallingError.visibility = View.VISIBLE
            }
            EMCallStateChangeListener.CallError.ERROR_UNAVAILABLE -> {
                tvCallingError.text = "对方不在线"
                tvCallingError.visibility = View.VISIBLE
            }
            EMCallStateChangeListener.CallError.ERROR_TRANSPORT -> {
                tvCallingError.text = "连接失败"
                tvCallingError.visibility = View.VISIBLE
            }
            EMCallStateChangeListener.CallError.ERROR_NORESPONSE -> {
                tvCallingError.text = "无人接听"
                tvCallingError.visibility = View.VISIBLE
            }
            EMCallStateChangeListener.CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED -> {
                tvCallingError.text = "您的软件版本过低，无法发起实时通话"
                tvCallingError.visibility = View.VISIBLE
            }
            EMCallStateChangeListener.CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED -> {
                tvCallingError.text = "对方软件版本过低，无法发起实时通话"
                tvCallingError.visibility = View.VISIBLE
            }
            else -> {
                tvCallingError.visibility = View.GONE
            }
        }

        // The encoder field is not cleared here. The encoder's own onStop or onError callback
        // resets it through the identity check.
        encoder?.stop()
    }

    /**
     * Redraws the button layout from callingState. In the incoming state only reject and accept
     * are shown, together with the caller's info. Every other state shows hang-up, mute and
     * speaker instead. Record and screenshot appear only in video state.
     */
    fun updateCallingState() {

        val now = System.currentTimeMillis()

        if(callingState == STATE_IN_COMING) {
            llSpeakerOut.visibility = View.INVISIBLE
            llHangup.visibility = View.INVISIBLE
            llSilence.visibility = View.INVISIBLE

            llReject.visibility = View.VISIBLE
            llAccept.visibility = View.VISIBLE

            tvIncoming.visibility = View.VISIBLE
            ivAvatar.visibility = View.VISIBLE
            tvName.visibility = View.VISIBLE
        } else {
            llSpeakerOut.visibility = View.VISIBLE
            llHangup.visibility = View.VISIBLE
            llSilence.visibility = View.VISIBLE

            llReject.visibility = View.INVISIBLE
            llAccept.visibility = View.INVISIBLE

            tvIncoming.visibility = View.INVISIBLE
            ivAvatar.visibility = View.INVISIBLE
            tvName.visibility = View.INVISIBLE
        }

        if(callingState == STATE_IN_VIDEO_CALLING) {
            llRecordVideo.visibility = View.VISIBLE
            llScreenShot.visibility = View.VISIBLE
        } else {
            llRecordVideo.visibility = View.INVISIBLE
            llScreenShot.visibility = View.INVISIBLE
        }

        // Switching cameras applies only to the built-in camera, so the button is removed for the
        // USB and URL sources.
        if(ipcUrl == null) {
            llSwitchCamera.visibility = View.VISIBLE
        } else {
            llSwitchCamera.visibility = View.GONE
        }

        // The selected states mirror the live speakerphone and mute values rather than a stored
        // copy.
        llSpeakerOut.isSelected = audioManager.isSpeakerphoneOn
        llSilence.isSelected = isMute
    }

    /**
     * Frames from the stream replace the call manager's own capture. ipcBuffer, tempBuffer and
     * lastVideo2Time are captured by the callback and persist across frames.
     */
    fun useIpcCamera() {
        EMClient.getInstance().callManager().callOptions.isEnableExternalVideoData = true
        var ipcBuffer : ByteArray? = null
        var tempBuffer : ByteArray? = null
        var lastVideo2Time = 0L;
        RemoteRtpHelper.createPlayer(this, ipcUrl!!, 1280, 720,
                { buffer, width, height ->
                    // throttle frames to at most one per 50 ms, scaled down to 640x360
                    if(System.currentTimeMillis() - lastVideo2Time > 50) {
                        // 640 × 360 × 1.5 = 345 600 bytes, the NV21 size of one 640 × 360 frame
                        // (230 400 for Y plus 115 200 for chroma). Buffers are reallocated to the
                        // incoming frame size only while they are smaller than this. Example: with
                        // 1280 × 720 frames, each buffer is allocated once at 1 382 400 bytes and
                        // then reused.
                        val max = 640 * 360 * 1.5
                        if(ipcBuffer != null) {
                            if(ipcBuffer!!.size < max) {
                                ipcBuffer = ByteArray(buffer.size)
                            }
                        } else
                            ipcBuffer = ByteArray(buffer.size)
                        if(tempBuffer != null) {
                            if(tempBuffer!!.size < max) {
                                tempBuffer = ByteArray(buffer.size)
                            }
                        } else
                            tempBuffer = ByteArray(buffer.size)
                        // The frame is scaled into tempBuffer, converted to I420 in ipcBuffer and
                        // back to NV21 in tempBuffer. Only tempBuffer is then pushed to the call
                        // manager with rotation 270.
                        YuvUtils.NV21Scale(buffer, width, height, tempBuffer, 640, 360, 2)
                        YuvUtils.NV21ToI420(tempBuffer, ipcBuffer, 640, 360, false)
                        YuvUtils.I420ToNV21(ipcBuffer, tempBuffer, 640, 360, false)
                        EMClient.getInstance().callManager().inputExternalVideoData(tempBuffer, RtcConnection.FORMAT.NV21, 640, 360, 270)
                        lastVideo2Time = System.currentTimeMillis();
                    }
                })

        // Audio from the stream is fed to the WebRTC recorder as its external source.
        // releaseIpcCamera sets that source back to null.
        WebRtcAudioRecord.getInstance().setExternalAudioSource(RemoteRtpHelper.getAudioSource())
    }

    /**
     * Every frame is pushed, with no time gap between them. The buffers only grow, to at least the
     * current frame size, and are then reused.
     */
    fun useUsbCamera() {
        Log.e("videoAct", "use usb camera")
        var ipcBuffer : ByteArray? = null
        var tempBuffer : ByteArray? = null
        EMClient.getInstance().callManager().callOptions.isEnableExternalVideoData = true
        UvcCameraHelper.createPlayer(applicationContext, 480, 640) {
            buffer, width, height ->
            if(ipcBuffer != null) {
                if(ipcBuffer!!.size < buffer.size) {
                    ipcBuffer = ByteArray(buffer.size)
                }
            } else
                ipcBuffer = ByteArray(buffer.size)
            if(tempBuffer != null) {
                if(tempBuffer!!.size < buffer.size) {
                    tempBuffer = ByteArray(buffer.size)
                }
            } else
                tempBuffer = ByteArray(buffer.size)
            YuvUtils.NV21ToI420Rotate(buffer, width, height, ipcBuffer, 0, false)
            // The frame is not rotated, so the frame handed to the call manager stays
            // width x height.
            YuvUtils.I420ToNV21(ipcBuffer, tempBuffer, width, height, true)
            EMClient.getInstance().callManager().inputExternalVideoData(tempBuffer, RtcConnection.FORMAT.NV21, width, height, 270)
        }
    }

    /**
     * Clears any external audio source and turns off external video input, so the call manager
     * uses its own capture.
     */
    fun useInnerCamera() {
        Log.e("videoAct", "use inner camera")
        WebRtcAudioRecord.getInstance().setExternalAudioSource(null)
        EMClient.getInstance().callManager().callOptions.isEnableExternalVideoData = false
    }

    /**
     * Runs from onDestroy whichever source was chosen, so it must tolerate a player that was never
     * created.
     */
    fun releaseIpcCamera() {
        WebRtcAudioRecord.getInstance().setExternalAudioSource(null)
        RemoteRtpHelper.releasePlayer(this)
    }

    fun releaseUsbCamera() {
        UvcCameraHelper.releasePlayer()
    }

    /**
     * This runs after onCreate, which has already chosen the video source from the intent. The
     * restored ipcUrl only affects later reads, such as updateCallingState and the float window
     * extras. callingStartTime is not in the bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.e("vcall", "onRestoreInstanceState----------")
        if (savedInstanceState != null) {
            isInComming = savedInstanceState.getBoolean(EXTRA_IS_INCOMMING, false)
            toUserName = savedInstanceState.getString(EXTRA_TO_USERID)
            fromUsername = savedInstanceState.getString(EXTRA_FROM_USERID)
            ipcUrl = savedInstanceState.getString(EXTRA_IPC_URL)
        }
    }

    /**
     * Uses the EXTRA_ keys so that onRestoreInstanceState reads back exactly what is written here,
     * before super saves its own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        outState?.putBoolean(EXTRA_IS_INCOMMING, isInComming)
        outState?.putString(EXTRA_TO_USERID, toUserName)
        outState?.putString(EXTRA_FROM_USERID, fromUsername)
        outState?.putString(EXTRA_IPC_URL, ipcUrl)

        Log.e("vcall", "onSaveInstanceState----------")

        super.onSaveInstanceState(outState)
    }

}
