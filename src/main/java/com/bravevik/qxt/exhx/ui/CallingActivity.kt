/*
 * Runs a single voice or video call through the Hyphenate EMClient call manager and leaves the
 * visible screens to subclasses through open hooks. Commands such as make, answer, reject and end
 * arrive as messages on a main-thread handler. SDK state changes arrive in OnCallStateChanged and
 * are moved onto the UI thread. Both paths update the integer callingState and call
 * onCallingStateChange, which starts or stops the ringtone and picks the audio route. One shared
 * timeout runnable is rescheduled or cancelled at each transition. When the SDK reports a
 * disconnect, the error is mapped to an end state and a local text message records the outcome or
 * the call length. Device phone calls, the proximity sensor and an EventBus CallingEvent can also
 * end or affect the call, and onDestroy undoes the registrations and resets audio.
 */
package com.bravevik.qxt.exhx.ui

import android.app.KeyguardManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.hyphenate.chat.EMCallStateChangeListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.bravevik.qxt.beans.event.CallingEvent
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.exhx.ExEMCallSurfaceView
import com.bravevik.qxt.exhx.PhoneStateManager

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class CallingActivity : AppCompatActivity() {

    companion object{
        /**
         * Intent key for a boolean extra, read once in onCreate into recoverStatus; a missing
         * extra reads as false.
         */
        const val EXTRA_RECOVER_STATUS = "recoverStatus"
    }

    /**
     * true:呼入电话，false:呼出电话
     */
    protected var isInComming: Boolean = false
    protected var recordStartTime: Long = 0

    protected var recoverStatus : Boolean = false

    /**
     * 是否已经接听
     */
    protected var isAccepted = false

    /**
     * Non-null only between playMakeCallingSound creating it and stopPlayCallingSound clearing it;
     * the null check in playMakeCallingSound keeps repeated ringing states from starting a second
     * ringtone.
     */
    protected var ringtone:Ringtone? = null
    /**
     * Lazy so getSystemService runs once the activity has a context, not while the object is being
     * constructed.
     */
    protected val audioManager: AudioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * 通话起始时间
     */
    protected var callingStartTime: Long = System.currentTimeMillis()

    /**
     * 本地surfaceview
     */
    protected var localSurfaceView: ExEMCallSurfaceView? = null

    /**
     * 对方surfaceview
     */
    protected var remoteSurfaceView: ExEMCallSurfaceView? = null

    /**
     * 是否静音
     */
    protected var isMute = false
        /**
         * Only setMute changes it, and only after the SDK pause or resume call returned without an
         * exception.
         */
        private set

    /**
     * Only gates acquiring the wake lock in sensorListener; a held lock is still released on a far
     * reading or in onDestroy.
     */
    private var isSensorOpen: Boolean = true
    /**
     * 距离传感器监听器
     */
    protected val sensorMgr: SensorManager by lazy {
        // The lazy initializer has a side effect: the first access registers sensorListener for
        // the proximity sensor with a sampling period of 10000 microseconds, which is why onCreate
        // reads sensorMgr without using the value.
        val manager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val mProximiny: Sensor? = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        manager.registerListener(sensorListener, mProximiny, 10000)

        manager
    }



    protected val TAG = "exhx:call_activity"

    private val callingHandlerThread: HandlerThread by lazy {
        val handlerThread = HandlerThread("callingHandlerThread")

        handlerThread
    }

    /**
     * 呼叫状态处理handler
     */
    protected val handler: Handler        =        object : Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                MSG_MAKE_VOICE_CALL->
                    makeVoiceCall()
                MSG_MAKE_VIDEO_CALL->
                    makeVideoCall()
                MSG_END_CALL ->
                    endCall()
                MSG_ANSWER_CALL->
                    answerCall()
                MSG_REJECT_CALL ->
                    rejectCall()
                MSG_SWITCH_TO_VOICE ->
                    switchToVoiceCall()
                MSG_SWITCH_TO_VIDEO ->
                    switchToVideoCall()
                MSG_RELEASE_HANDLER->
                    releaseCallingHandler()
                MSG_TIMIMG ->{
                    onTiming()
                    // Reposts itself, so onTiming fires about once a second from onCreate until
                    // releaseCallingHandler removes the pending MSG_TIMIMG.
                    sendEmptyMessageDelayed(MSG_TIMIMG, 1000)
                }
                else ->
                    super.handleMessage(msg)
            }
        }
    }




    /**
     * 调用音频管理
     */
    protected fun playMakeCallingSound() {
        // Mode and speaker are set before the null check, so they are reapplied even when a
        // ringtone is already playing.
        audioManager.mode = AudioManager.MODE_RINGTONE
        audioManager.isSpeakerphoneOn = true
        if ( ringtone == null ){
            val ringUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            // getRingtone can return null; ringtone then stays null and the next call tries again.
            ringtone = RingtoneManager.getRingtone(baseContext, ringUri)
            ringtone?.play()
        }
    }

    /**
     * 停止调用
     */
    protected fun stopPlayCallingSound() {
        // Stops only a playing ringtone, then drops the reference so the next playMakeCallingSound
        // builds a fresh one.
        if ( ringtone != null ){
            if ( ringtone!!.isPlaying) {
                ringtone!!.stop()
            }

            ringtone = null
        }
    }


    // 静音，是否展示
    protected fun setMute(mute:Boolean, showUI:Boolean = true) {
        // Exceptions from the SDK are printed and swallowed, so on failure isMute keeps its old
        // value.
        try{
            if ( !mute ){
                EMClient.getInstance().callManager().resumeVoiceTransfer()
            } else {
                EMClient.getInstance().callManager().pauseVoiceTransfer()
            }

            isMute = mute
       }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Each property is written only when it differs. Both routes end in MODE_IN_COMMUNICATION,
     * which replaces the MODE_RINGTONE that playMakeCallingSound set.
     */
    protected fun openSpeekerOn(){
        if ( !audioManager.isSpeakerphoneOn ){
            audioManager.isSpeakerphoneOn = true
        }

        if ( audioManager.mode != AudioManager.MODE_IN_COMMUNICATION ) {
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    /**
     * Routes audio to the earpiece; used for voice calls and whenever the proximity sensor reports
     * near.
     */
    protected fun closeSpeekerOn(){
        if ( audioManager.isSpeakerphoneOn ){
            audioManager.isSpeakerphoneOn = false
        }

        if ( audioManager.mode != AudioManager.MODE_IN_COMMUNICATION ){
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    /**
     * Stops future wake-lock acquisitions only; it does not release a lock already held.
     */
    protected fun closeSensor(){
        isSensorOpen = false
    }

    protected fun openSensor(){
        isSensorOpen = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // EventBus throws if the same subscriber is registered twice, hence the guard.
        if ( !EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

        recoverStatus = intent.getBooleanExtra(EXTRA_RECOVER_STATUS, false)
        // The listener is added before callState is read, so a change just after the read still
        // reaches OnCallStateChanged.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateChangeListener)


        val status = EMClient.getInstance().callManager().callState

        // RINGING at creation means an incoming call is already ringing. It starts the 50 s
        // timeout and marks the state as incoming, and the hook is posted so it runs after the
        // current onCreate, including a subclass's, has returned.
        if ( status == EMCallStateChangeListener.CallState.RINGING) {

            handler.removeCallbacks(mTimeoutRunnable)
            handler.postDelayed(mTimeoutRunnable, MAKE_CALL_TIMEOUT)

            callingState = STATE_IN_COMING

            handler.post {
                onCallingStateChange(callingState)
            }
        }

        // requestWindowFeature must run before content is set, so subclasses call setContentView
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // requestDismissKeyguard needs API 26 and the two setters need O_MR1; the window flags
        // below cover older releases.
        if (Build.VERSION.SDK_INT >= 26) {
            val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            km.requestDismissKeyguard(this, null)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this@CallingActivity.setShowWhenLocked(true)
            this@CallingActivity.setTurnScreenOn(true)
        }

        window.addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        )

        val params = window.attributes
        // Low profile dims the system bars while the call screen is shown.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE

        window?.setAttributes(params)

        val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        // Kept in a field so onDestroy can unregister the same instance with LISTEN_NONE.
        telephonyListener = PhoneStateListener()
        tm.listen(telephonyListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE)
        // Starts the once-a-second MSG_TIMIMG loop that drives onTiming.
        handler.sendEmptyMessage(MSG_TIMIMG)
        // 初始化时注册距离传感器监听
        val manager = sensorMgr

        // Resumes outgoing voice at the start, so every call begins unmuted with isMute false.
        setMute(false, false)
    }




    private var telephonyListener: PhoneStateListener? = null

    override fun onDestroy() {
        super.onDestroy()

           // Each subscription made in onCreate is undone here, and audio is returned to
           // MODE_NORMAL with the microphone unmuted.
           EventBus.getDefault().unregister(this)
           telephonyListener?.let {
               (getSystemService(TELEPHONY_SERVICE) as TelephonyManager).listen(it, android.telephony.PhoneStateListener.LISTEN_NONE)
           }
           sensorMgr.unregisterListener(sensorListener)
           // Reading wakeLock here creates it if the sensor never did.
           if ( wakeLock.isHeld) {
               wakeLock.release()
           }
           // Queued rather than called, so the release runs as a handler message after onDestroy
           // returns.
           handler.sendEmptyMessage(MSG_RELEASE_HANDLER)
           EMClient.getInstance().callManager().removeCallStateChangeListener(callStateChangeListener)

           audioManager.mode = AudioManager.MODE_NORMAL
           audioManager.isMicrophoneMute =  false


           CallingUtils.exitCalling()

           stopPlayCallingSound()

    }

    override fun onBackPressed() {
        // Back does not close the screen directly; it queues MSG_END_CALL so the call is hung up
        // through endCall.
        handler.sendEmptyMessage(MSG_END_CALL)
    }

    /**
     * 通话状态监听
     */
    protected val callStateChangeListener = OnCallStateChanged()

    inner class OnCallStateChanged : EMCallStateChangeListener{
        override fun onCallStateChanged(state: EMCallStateChangeListener.CallState?, error: EMCallStateChangeListener.CallError?) {
            // Moves the handling onto the main thread, where the handler's commands also run.
            runOnUiThread {
                when(state) {
                    EMCallStateChangeListener.CallState.RINGING -> {
                        handler.removeCallbacks(mTimeoutRunnable)
                        // RINGING restarts the 50 s timeout.
                        handler.postDelayed(mTimeoutRunnable, MAKE_CALL_TIMEOUT)
                    }
                    EMCallStateChangeListener.CallState.ACCEPTED -> {
                        // isAccepted makes a later timeout call endCall instead of rejectCall; the
                        // timeout is cancelled and the state becomes voice or video calling.
                        callingStartTime = System.currentTimeMillis()

                        Log.e("time", "EMCallStateChangeListener.CallState.ACCEPTED $callingStartTime")

                        isAccepted = true

                        handler.removeCallbacks(mTimeoutRunnable)
                        if (isVoiceType) {
                            // 语音通话接通
                            callingState = STATE_IN_VOICE_CALLING
                        } else {
                            // 视频通话接通
                            callingState = STATE_IN_VIDEO_CALLING
                        }
                        onCallingStateChange(callingState)
                    }
                    EMCallStateChangeListener.CallState.CONNECTED ->{
                        // CONNECTED resets the start time and cancels the timeout but leaves
                        // callingState unchanged.
                        callingStartTime = System.currentTimeMillis()
                        Log.e("time", "EMCallStateChangeListener.CallState.ACCEPTED $callingStartTime")
                        handler.removeCallbacks(mTimeoutRunnable)
                    }
                    EMCallStateChangeListener.CallState.DISCONNECTED -> {
                        // onCallingEnd and onDisconnected run before callingState is remapped, so
                        // they still see the pre-disconnect state. finish is delayed 2 s for the
                        // listed errors and 1 s otherwise, and the mapping and saveCallRecord
                        // below run first.
                        stopPlayCallingSound()


                        handler.removeCallbacks(mTimeoutRunnable)
                        onCallingEnd()

                        when (error) {
                            EMCallStateChangeListener.CallError.REJECTED,
                            EMCallStateChangeListener.CallError.ERROR_BUSY,
                            EMCallStateChangeListener.CallError.ERROR_TRANSPORT,
                            EMCallStateChangeListener.CallError.ERROR_UNAVAILABLE,
                            EMCallStateChangeListener.CallError.ERROR_NORESPONSE,
                            EMCallStateChangeListener.CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED,
                            EMCallStateChangeListener.CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED->{
                                onDisconnected(error)
                                handler.postDelayed({
                                    finish()
                                }, 2000)
                            }
                            else -> {
                                Log.e("calling", "hang up....")
                                onDisconnected(error)
                                handler.postDelayed({
                                    finish()
                                }, 1000)
                            }
                        }

                        // Example: ERROR_BUSY maps to STATE_END_BUSY (10), so the saved record
                        // carries the busy text. An unlisted error keeps, say,
                        // STATE_IN_VOICE_CALLING (3), which saveCallRecord turns into a duration.
                        callingState = when (error) {
                            EMCallStateChangeListener.CallError.REJECTED -> STATE_END_BEREJECTED
                            EMCallStateChangeListener.CallError.ERROR_BUSY -> STATE_END_BUSY
                            EMCallStateChangeListener.CallError.ERROR_NORESPONSE -> STATE_END_NORESPONSE
                            EMCallStateChangeListener.CallError.ERROR_UNAVAILABLE -> STATE_END_OFFLINE
                            EMCallStateChangeListener.CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED,
                            EMCallStateChangeListener.CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED -> {
                                STATE_END_VERSION_NOT_MATCHED
                            }
                            else -> callingState

                        }

                        // Only unmapped errors reach this with the state still incoming; that
                        // ringing-but-unanswered case is recorded as STATE_END_UNAWNER (11).
                        if (callingState == STATE_IN_COMING)
                            callingState = STATE_END_UNAWNER

                        saveCallRecord()
                    }
                    EMCallStateChangeListener.CallState.NETWORK_NORMAL -> {
                        handler.removeCallbacks(mTimeoutRunnable)
                        onNetworkNormal()
                    }
                    EMCallStateChangeListener.CallState.NETWORK_DISCONNECTED -> {
                        handler.removeCallbacks(mTimeoutRunnable)
                        // If NETWORK_NORMAL does not cancel it within 5000 ms, mTimeoutRunnable
                        // ends the call.
                        handler.postDelayed(mTimeoutRunnable, NETWORK_DISCONNECTED_TIMEOUT)
                        onNetworkDisconnected()
                    }
                    EMCallStateChangeListener.CallState.NETWORK_UNSTABLE -> {
                        // Leaves the timeout untouched; only the subclass hook runs.
                        onNetworkUnstable(error)
                    }
                }
            }
        }

    }

    /**
     * 创建呼叫
     */
    private fun makeVoiceCall() {
        // Allowed only from STATE_IDLE. The invitation extension is an empty Gson object,
        // serialized as "{}", and the audio sample rate is 16000 Hz. The phone-state callback
        // makes a device call going off-hook end this one.
        try{
            if ( callingState == STATE_IDLE){
                //邀请对话的扩展字段
                val ext = JsonObject()
                EMClient.getInstance().callManager().callOptions.setAudioSampleRate(16000)
                //语音呼叫
                EMClient.getInstance().callManager()
                        .makeVoiceCall(toUserName, ext.toString(), false, false)
                handler.removeCallbacks(mTimeoutRunnable)
                handler.postDelayed(mTimeoutRunnable, MAKE_CALL_TIMEOUT)
                callingState = STATE_CONNECTING
                isVoiceType = true
                onCallingStateChange(callingState)

                PhoneStateManager.get(this).addStateCallback(phoneStateCallback)
            } else {
                onMakeVoiceCallFailed("calling state is illegal for method make voice call")
            }
        }catch (e:Exception){
            // On an exception the failure hook gets an empty reason and the activity closes.
            onMakeVoiceCallFailed("")
            finish()
        }
    }

    /**
     * make video call
     */
    private fun makeVideoCall() {
        try{
            // Video also needs both surface views assigned before MSG_MAKE_VIDEO_CALL; frame rate
            // is capped at 10.
            if ( callingState !=STATE_IDLE){
                onMakeVideoCallFailed("calling state is illegal for method make video call")
            } else if (localSurfaceView == null || remoteSurfaceView ==null){
                onMakeVideoCallFailed("surface view is not prepared")
            } else {
                // 创建邀请视频邀请
                val ext = JsonObject()
                EMClient.getInstance().callManager().callOptions.setAudioSampleRate(16000)
                EMClient.getInstance().callManager().callOptions.setMaxVideoFrameRate(10)
                EMClient.getInstance().callManager().makeVideoCall(toUserName, ext.toString())
                handler.removeCallbacks(mTimeoutRunnable)
                handler.postDelayed(mTimeoutRunnable, MAKE_CALL_TIMEOUT)
                callingState = STATE_CONNECTING
                isVoiceType = false
                onCallingStateChange(callingState)

                PhoneStateManager.get(this).addStateCallback(phoneStateCallback)
            }
        }catch (e:Exception){
            onMakeVideoCallFailed("")
            finish()
        }
    }

    /**
     * end call
     */
    private fun endCall() {
        // The subclass is told STATE_END before callingState changes. An outgoing call still
        // CONNECTING becomes STATE_END_NORESPONSE (12), anything else STATE_END (7). On an
        // exception, callingState stays as it was.
        try {
            PhoneStateManager.get(this).removeStateCallback(phoneStateCallback)
            EMClient.getInstance().callManager().endCall()
            onCallingStateChange(STATE_END)
            callingState = if ( callingState == STATE_CONNECTING)
                 STATE_END_NORESPONSE
            else
                 STATE_END
        } catch (e: Exception) {
            onEndCallFailed("")
        }
    }

    /**
     * answer call
     */
    private fun answerCall() {
        // isVoiceType is not set here, so the answered call keeps its current value, which
        // defaults to true.
        if ( callingState == STATE_IN_COMING) {
            try {
                EMClient.getInstance().callManager().answerCall()
                if ( isVoiceType )
                    callingState = STATE_IN_VOICE_CALLING
                else
                    callingState = STATE_IN_VIDEO_CALLING

                onCallingStateChange(callingState)
            } catch (e: Exception) {
                onAnswerCallFailed("")
            }
        } else {
            onAnswerCallFailed("calling state is illegal for method answer call")
        }
    }

    /**
     * reject call
     */
    private fun rejectCall() {
        // Sets STATE_END_REJECTED (8) without calling onCallingStateChange, so the ringtone stops
        // only on DISCONNECTED or in onDestroy.
        if ( callingState ==STATE_IN_COMING) {
            try {
                Log.e("callingAct", "reject call")
                EMClient.getInstance().callManager().rejectCall()
                callingState = STATE_END_REJECTED
            } catch (e: Exception) {
                onRejectCallFailed("")
            }
        } else {
            onRejectCallFailed("calling state is illegal for method reject call")
        }
    }

    /**
     * switch to voice call
     */
    private fun switchToVoiceCall() {

    }

    /**
     * switch to video call
     */
    private fun switchToVideoCall() {

    }

    private fun releaseCallingHandler() {
        // Clears every pending message code and the timeout so nothing fires after destruction; it
        // runs as MSG_RELEASE_HANDLER itself.
        handler.removeMessages(MSG_MAKE_VOICE_CALL)
        handler.removeMessages(MSG_MAKE_VIDEO_CALL)
        handler.removeMessages(MSG_END_CALL)
        handler.removeMessages(MSG_ANSWER_CALL)
        handler.removeMessages(MSG_REJECT_CALL)
        handler.removeMessages(MSG_SWITCH_TO_VIDEO)
        handler.removeMessages(MSG_SWITCH_TO_VOICE)
        handler.removeMessages(MSG_RELEASE_HANDLER)
        handler.removeMessages(MSG_TIMIMG)
        handler.removeCallbacks(mTimeoutRunnable)
        if (callingHandlerThread != null)
            callingHandlerThread.quit()
    }

    /**
     * 当前通话状态，初始化是为空闲状态
     */
    protected var callingState = 0 // STATE_IDLE

    /**
     * Chooses earpiece or speaker in onCallingStateChange and the SELFDEF_MSG value, 3 or 2, in
     * saveCallRecord.
     */
    protected var isVoiceType = true

    /**
     * 空闲状态
     */
    protected val STATE_IDLE                = 0

    /**
     * 连接状态
     */
    protected val STATE_CONNECTING          = 1

    /**
     * 呼入电话状态
     */
    protected val STATE_IN_COMING           = 2

    /**
     * 语音通话状态
     */
    protected val STATE_IN_VOICE_CALLING    = 3

    /**
     * 视频通话状态
     */
    protected val STATE_IN_VIDEO_CALLING    = 4

    /**
     * 转为语音通话状态
     */
    protected val STATE_SWITCHING_TO_VOICE  = 5

    /**
     * 转为视频通话状态
     */
    protected val STATE_SWITCHING_TO_VIDEO  = 6

    /**
     * 结束通话状态
     */
    protected val STATE_END                 = 7

    /**
     * 已拒绝
     */
    protected val STATE_END_REJECTED        = 8

    /**
     * 被对方拒绝
     */
    protected val STATE_END_BEREJECTED      = 9

    /**
     * 对方忙
     */
    protected val STATE_END_BUSY            = 10

    /**
     * 未接听
     */
    protected val STATE_END_UNAWNER         = 11

    /**
     * 对方未接听
     */
    protected val STATE_END_NORESPONSE      = 12

    /**
     * 对方不在线
     */
    protected val STATE_END_OFFLINE         = 13

    /**
     * 对方不匹配的版本
     */
    protected val STATE_END_VERSION_NOT_MATCHED = 14


    /**
     * -------------------------Handler Message ----------------------------------------------------------------------
     */
    protected val MSG_MAKE_VOICE_CALL       = 0

    /**
     * Message codes are compared only inside handler, so their overlap with the STATE_ values has
     * no effect.
     */
    protected val MSG_MAKE_VIDEO_CALL       = 1

    protected val MSG_END_CALL              = 2

    protected val MSG_ANSWER_CALL           = 3

    protected val MSG_REJECT_CALL           = 4

    protected val MSG_SWITCH_TO_VOICE       = 5

    protected val MSG_SWITCH_TO_VIDEO       = 6

    protected val MSG_RELEASE_HANDLER       = 7

    protected val MSG_TIMIMG                = 8

    /**
     * Passed as the callee by makeVoiceCall and makeVideoCall and saved as the record's recipient,
     * so it has to be set before MSG_MAKE_VOICE_CALL or MSG_MAKE_VIDEO_CALL is sent.
     */
    protected var toUserName :String = ""

    protected var fromUsername : String = ""

    /**
     * 呼叫超时，50s
     */
    protected val MAKE_CALL_TIMEOUT = 50 * 1000L

    /**
     * 5000 ms grace period after NETWORK_DISCONNECTED before the call is ended.
     */
    protected val NETWORK_DISCONNECTED_TIMEOUT = 1000 * 5L

    /**
     * An incoming call never accepted is rejected; anything else goes through endCall. Example: an
     * outgoing call still CONNECTING after 50000 ms becomes STATE_END_NORESPONSE. rejectCall acts
     * only while the state is incoming.
     */
    protected val mTimeoutRunnable = Runnable {
        if ( isInComming && !isAccepted) {
            rejectCall()
        } else {
            endCall()
        }
    }

    /**
     * The failure hooks default to doing nothing; reason is empty when the failure came from an
     * exception.
     */
    open fun onMakeVoiceCallFailed(reason: String){

    }

    open fun onMakeVideoCallFailed(reason: String){

    }

    open fun onSwitchToVoiceCallFailed(reason: String){

    }

    open fun onAnswerCallFailed(reason: String){

    }

    open fun onRejectCallFailed(reason: String){

    }

    open fun onEndCallFailed(reason: String){

    }

    /**
     * Called about once a second on the main thread by the MSG_TIMIMG loop.
     */
    open fun onTiming(){

    }

    open fun onCallingStateChange(callingState: Int){
         // Ringing states play the ringtone. Every other state stops it and picks the earpiece for
         // voice or the speaker for video, and STATE_IDLE also closes the screen after 1 s.
         // Overrides that skip super lose this audio handling.
         if ( callingState == STATE_IN_COMING || callingState == STATE_CONNECTING  ){
             playMakeCallingSound()
         } else {
             stopPlayCallingSound()

             if ( isVoiceType )
                closeSpeekerOn()
             else
                openSpeekerOn()

             if ( callingState == STATE_IDLE )
                handler.postDelayed({
                    finish()
                }, 1000)

         }
    }

    // 挂断电话
    open fun onCallingEnd(){

    }

    open fun onDisconnected(error: EMCallStateChangeListener.CallError?){

    }

    open fun onNetworkNormal(){

    }

    open fun onNetworkUnstable(error: EMCallStateChangeListener.CallError?){

    }

    open fun onNetworkDisconnected(){

    }

    // 注意距离传感器报警
    protected val sensorListener = object : SensorEventListener{
        // Remembers the speaker state from the last near reading so a far reading can restore it.
        var savedSpeekerState = false
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }

        override fun onSensorChanged(event: SensorEvent?) {
            // Reacts only while a call is active. A reading of exactly 0.0 is treated as near and
            // switches to the earpiece; any other value restores the saved route and releases the
            // wake lock.
            if ( callingState == STATE_IN_VOICE_CALLING || callingState ==STATE_IN_VIDEO_CALLING) {
                if (event!!.values[0] == 0.0f) {
                    savedSpeekerState = audioManager.isSpeakerphoneOn
                    closeSpeekerOn()
                    if ( !wakeLock.isHeld && isSensorOpen){
                        wakeLock.acquire()
                    }
                } else {
                    if ( savedSpeekerState){
                        openSpeekerOn()
                    } else {
                        closeSpeekerOn()
                    }

                    if ( wakeLock.isHeld) {
                        wakeLock.release()
                    }
                }
            }
        }

    }

    /**
     * power manager wake lock
     */
    protected val wakeLock : PowerManager.WakeLock  by lazy {
        (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG)
    }



    /**
     * Builds a text message with a random UUID id and SUCCESS status and stores it through
     * saveMessage as a call record. The direction comes from isInComming and the text from
     * callingState. Example: 125000 ms gives 125000 / 60000 = 2 and 125000 % 60000 / 1000 = 5,
     * printed as "02:05".
     */
    protected fun saveCallRecord(){
        val message : EMMessage


        if ( isInComming) {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT)
            message.from = fromUsername
            message.to = toUserName
            Log.e("calling", "from $toUserName, to $fromUsername")
            message.setDirection(EMMessage.Direct.RECEIVE)
        } else {
            message = EMMessage.createSendMessage(EMMessage.Type.TXT)
            message.from = fromUsername
            message.to = toUserName
            message.setDirection(EMMessage.Direct.SEND)
        }

        var body : EMTextMessageBody

        if ( callingState == STATE_END_BUSY){
            body = EMTextMessageBody("对方正在忙")
        } else if ( callingState == STATE_END_OFFLINE ){
            body   = EMTextMessageBody("对方不在线")
        } else if ( callingState == STATE_END_NORESPONSE){
            body   = EMTextMessageBody("对方未接听")
        } else if ( callingState == STATE_END_REJECTED){
            body   = EMTextMessageBody("您拒接了对方的实时通话")
        } else if ( callingState == STATE_END_BEREJECTED ){
            body   = EMTextMessageBody("对方拒接了您的实时通话")
        } else if ( callingState == STATE_END_UNAWNER){
            body   = EMTextMessageBody("未接听的实时通话")
        } else if ( callingState == STATE_END_VERSION_NOT_MATCHED){
            body   = EMTextMessageBody("双方软件版本不一致")
        } else {
            body = EMTextMessageBody(String.format("通话时长%02d:%02d", (System.currentTimeMillis() - callingStartTime) / (60*1000) , (System.currentTimeMillis() - callingStartTime) % (60*1000) / 1000 ))
        }

        message.addBody(body)
        message.setMsgId(UUID.randomUUID().toString())
        message.setStatus(EMMessage.Status.SUCCESS)
        message.setAttribute("SELFDEF_MSG", if (isVoiceType ) 3 else 2)
        EMClient.getInstance().chatManager().saveMessage(message)
    }





    /**
     * Registered when an outgoing call is placed and removed in endCall; a device call going
     * off-hook queues MSG_END_CALL.
     */
    private val phoneStateCallback = object : PhoneStateManager.PhoneStateCallback{
        override fun onCallStateChanged(state: Int, number: String?) {
            // 呼叫状态发生变化时
            if ( state == TelephonyManager.CALL_STATE_OFFHOOK ){
                handler.sendEmptyMessage(MSG_END_CALL)
            }
        }
    }

    /**
     * Registered in onCreate; a ringing device call queues MSG_END_CALL, so an incoming phone call
     * hangs up this one.
     */
    inner class PhoneStateListener : android.telephony.PhoneStateListener(){
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)
            if ( state ==  TelephonyManager.CALL_STATE_RINGING ){
                handler.sendEmptyMessage(MSG_END_CALL)
            }
        }
    }

    /**
     * Any CallingEvent closes the screen on the main thread without calling endCall first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notice(callingEvent: CallingEvent) {
        finish()
    }

}
