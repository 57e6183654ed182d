/*
 * Runs an audio-only conference with a shared whiteboard tied to one chat conversation. onCreate
 * either creates a conference with a random password and sends an invite message, or joins one
 * named by intent extras; it then loads stored strokes and registers the message, conference and
 * home-key listeners. Each locally drawn stroke is sent as a CMD message carrying its JSON and the
 * conference id, and is also saved to the local store; incoming CMD messages with a matching
 * conference id are drawn, and their image records go into picList. Leaving the screen without an
 * explicit exit binds FloatWindowService to show a floating window, and onStart unbinds it again.
 * onDestroy removes the listeners and exits the conference.
 */
package com.bravevik.qxt.exhx.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.google.gson.Gson
import com.hyphenate.EMConferenceListener
import com.hyphenate.EMMessageListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMConference
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMStreamParam
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.media.EMCallSurfaceView
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.entity.WhiteBoardStrokeImg
import com.bravevik.qxt.beans.event.CallingEvent
import com.bravevik.qxt.beans.event.WhiteBoardEvent
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.exhx.ExEMImageDownloader
import com.bravevik.qxt.exhx.WhiteBoardImgUtils
import com.bravevik.qxt.receiver.HomeWatcherReceiver
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.ShotUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.WhiteBoardImgView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.Callable

import kotlinx.android.synthetic.main.activity_remote_white_board.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.bravevik.qxt.beans.event.FloatCloseEvent

/**
 * Implements HomeWatcherReceiver.Callback, so pressHome and longPressHome are called by the
 * receiver that onCreate registers.
 */
class RemoteWhiteBoardActivity : AppCompatActivity(),HomeWatcherReceiver.Callback {

    companion object {
        /**
         * Shared by all instances in the process. A value of 1 stops onStop from opening the
         * floating window, and the home-key callbacks turn 1 into 2. No other value is set or
         * tested here.
         */
        var showState=0
    }

    /**
     * Conference password: generated in createConference, or read from the conference_passwd extra
     * when joining.
     */
    var conPwd: String? =null
    var conference: EMConference? =null
    var conferenceId: String? =null
    private var conferenceListener: EMConferenceListener? =null
    var conversationId:String? = null
    private var floatWindowBinder: FloatWindowService.FloatWindowBinder? = null
    private var floatWindowServiceConnection: ServiceConnection? = null
    private var isChatGroup=false
    /**
     * Set on each explicit exit path (back button, system back, failed join, exitConference) so
     * that onStop does not float a conference that is ending.
     */
    private var isExitConference=false
    private var isJoin=false
    /**
     * Tracks whether voice transfer is closed; setVoiceState flips it after each toggle.
     */
    var isMute=false
    var mHomeKeyReceiver: HomeWatcherReceiver? = null
    /**
     * Message passed in the intent. When it is an image message its picture becomes the board
     * background through getImage, and updateWhiteboardMsg writes conference_status onto it.
     */
    var msg:EMMessage? = null
    /**
     * True while the overlay-permission settings screen is open. It stops onStop and the home-key
     * callbacks from opening the float again, and onResume clears it.
     */
    var openApply=false
    var path: String? = null

    /**
     * Stored records whose stroke is an image, kept so onStrokeLocalUpdate can write a local file
     * path back into them. setWhiteboardHistory and onCmdMessageReceived fill it; onStrokeCreated
     * does not add to it.
     */
    var picList:ArrayList<WhiteBoardStrokeImg> = ArrayList()

    /**
     * Assigned only in the download branch of getImage, and read only by that download's
     * callbacks.
     */
    lateinit var pd:ProgressDialog

    private var projectionManager: MediaProjectionManager? = null

    protected var unbinder: Unbinder? = null

    /**
     * Request codes that onActivityResult uses to tell the screen-capture result apart from the
     * overlay-permission result.
     */
    protected val REQUEST_CODE_SCREEN_SHOT=6
    private val REQ_CODE_GRANT_FLOAT_WINDOW_PERMISSION = 0x01
    /**
     * Remote streams. onStreamAdded adds to it and onStreamRemoved removes from it, both on the UI
     * thread. exitConference reads its size to decide whether to show the end toast.
     */
    val streamList=mutableListOf<EMConferenceStream>()

    protected val audioManager: AudioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Setup order matters: the conference action starts first, then the board view is wired,
     * history is loaded, and the listeners are registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_white_board)
        // EventBus rejects a second registration of the same subscriber, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A light status bar flag needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            window.statusBarColor = resources.getColor(R.color.backgroundGray, null)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        unbinder= ButterKnife.bind(this)
        // The extras choose the mode. CONFERENCE_CREATE true creates a conference; otherwise a
        // conference_id extra joins one. With neither, no conference is started, but the rest of
        // setup still runs.
        if (intent.extras != null){
            msg=intent.extras!!.getParcelable("MESSAGE")
            conversationId = intent.getStringExtra("CONVERSATION_ID")
            isChatGroup=intent.getBooleanExtra("conference_is_chatgroup",false)
            if (intent.getBooleanExtra("CONFERENCE_CREATE", false)) {
                createConference()
            } else if (intent.hasExtra("conference_id")) {
                conferenceId = intent.getStringExtra("conference_id")
                conPwd = intent.getStringExtra("conference_passwd")
                // Both the id and the password are required. If either is missing, the activity
                // finishes before any listener or receiver is registered.
                if (conferenceId == null || conPwd == null) {
                    finish()
                    return
                }
                setJoinConference(conferenceId!!,conPwd!!)
            }
        }
        findViewById<WhiteBoardImgView>(R.id.whiteBoardView).setActivity(this)
        setImgStrokeListener()
        EMClient.getInstance().chatManager().addMessageListener(InnerEMMessageListener)
        setWhiteboardHistory()
        // Requires the CONVERSATION_ID extra; a null conversationId makes the !! throw here.
        Avatar.with(this).loadByImUser(conversationId!!).into(tvTitleName)
        setConferenceListener()
        registerHomeKeyReceiver()
    }

    /**
     * Coming back to the foreground while the floating window is bound tears the float down, so
     * the full-screen board takes over again.
     */
    override fun onStart() {
        super.onStart()
        if (floatWindowServiceConnection!=null){
            doStopFloatWindow()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared on every return from the permission screen, whether permission was granted or
        // not, so a later onStop may try the float again.
        openApply=false
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system dialogs are dismissed, for example
     * when Home is pressed. HomeWatcherReceiver receives it with this activity as its callback.
     * onDestroy unregisters it.
     */
    fun registerHomeKeyReceiver() {
        mHomeKeyReceiver = HomeWatcherReceiver(this)
        val homeFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        registerReceiver(mHomeKeyReceiver, homeFilter)
    }

    fun unregisterHomeKeyReceiver() {
        if (mHomeKeyReceiver != null) unregisterReceiver(mHomeKeyReceiver)
    }

    /**
     * 修改用于显示会议是否结束
     */
    fun updateWhiteboardMsg(){
        // The attribute is set on msg in memory even when no local conversation exists. It is
        // persisted only when both the conversation and msg are present. inviteFriends sends the
        // invite with status 0, and this method marks it 1.
        var conversation=EMClient.getInstance().chatManager().getConversation(conversationId)
        msg?.setAttribute("conference_status",1)
        if (conversation !=null && msg != null){
            conversation.updateMessage(msg)
        }
        // Posts an Event naming ExEaseChatFragment's class after the status change.
        EventManager.post(Event(this,ExEaseChatFragment::class.java))
    }

    /**
     * 邀请其他人参加会议
     */
    fun inviteFriends(){
        // The invite carries SELFDEF_MSG 10, the conference id and password, and status 0. Its
        // conference_id and conference_passwd attribute names match the extras onCreate reads when
        // joining.
        val message = EMMessage.createTxtSendMessage("白板会议邀请",conversationId)
        message.setAttribute("SELFDEF_MSG", 10)
        message.setAttribute("conference_id", conferenceId)
        // Uses the password reported by the conference object rather than conPwd.
        message.setAttribute("conference_passwd", conference?.password)
        message.setAttribute("conference_status",0)
        // A message defaults to single chat, so group conversations must set GroupChat explicitly.
        if (isChatGroup){
            message.chatType = EMMessage.ChatType.GroupChat
        }
        EMClient.getInstance().chatManager().sendMessage(message)
        Log.i("lkte","邀请会议消息")
        ToastUtils.showToast("邀请会议消息")
    }

    /**
     * 创建会议
     */
    fun createConference(){
        // A fresh random password is made for each new conference.
        conPwd=SecurityUtils.randomPassword()
        EMClient.getInstance().conferenceManager().createAndJoinConference(EMConferenceManager.EMConferenceType.SmallCommunication, conPwd, object : EMValueCallBack<EMConference> {
            override fun onSuccess(value: EMConference?) {
                openSpeekerOn()
                pubLocalStream()
                // If conversationId is null, the joined conference is not stored and no invite is
                // sent, although audio is already being published.
                if (conversationId != null ) {
                    conference=value
                    isJoin=true
                    conferenceId = value?.conferenceId
                    inviteFriends()
                }
            }

            // Failing to create a conference ends the calling session through CallingUtils.
            override fun onError(error: Int, errorMsg: String?) {
                ToastUtils.showToast("创建会议失败")
                CallingUtils.exitCalling()
            }
        })
    }

    fun setJoinConference(conferenceId:String,pwd:String){
        EMClient.getInstance().conferenceManager().joinConference(conferenceId, pwd, object : EMValueCallBack<EMConference> {
            // Any join error is treated as "conference ended". The invite message is marked
            // finished, isExitConference keeps onStop from floating, and the calling session ends.
            override fun onError(error: Int, errorMsg: String?) {
                ToastUtils.showToast("会议已结束")
                updateWhiteboardMsg()
                isExitConference=true
                CallingUtils.exitCalling()
            }

            override fun onSuccess(value: EMConference?) {
                openSpeekerOn()
                pubLocalStream()
                // SDK callbacks can arrive off the main thread, so view changes go through
                // runOnUiThread.
                runOnUiThread {
                    ivVoice.visibility = View.VISIBLE
                    ivShrink.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Each setting changes only when it differs from the target. Called on create and join
     * success, and again when the floating window starts.
     */
    protected fun openSpeekerOn() {
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true)
        }
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION)
        }
    }

    /**
     * 推送本地流
     */
    fun pubLocalStream() {
        // Publishes audio only: video capture is off and audio capture is on.
        val param = EMStreamParam()
        param.streamType = EMConferenceStream.StreamType.NORMAL
        param.isVideoOff=true//没有视频采集
        param.isAudioOff = false //有声音采集
        EMClient.getInstance().conferenceManager().publish(param, object : EMValueCallBack<String> {
            // The mute and shrink buttons appear only once publishing succeeds. On failure they
            // are hidden, so muting and floating are unavailable without a published stream.
            override fun onSuccess(value: String?) {
                runOnUiThread {
                    ivVoice.visibility = View.VISIBLE
                    ivShrink.visibility = View.VISIBLE
                }
            }

            override fun onError(error: Int, errorMsg: String?) {
                Log.e("lkte","pubLocalStream--------publish failed: error=" + error + ", msg=" + errorMsg)
                runOnUiThread {
                    ivVoice.visibility = View.INVISIBLE
                    ivShrink.visibility = View.GONE
                }
            }
        })
    }



    /**
     * Of all the callbacks, only stream added, updated and removed act. The listener is added once
     * here and removed in back and in onDestroy.
     */
    fun setConferenceListener() {
        conferenceListener=object : EMConferenceListener {
            override fun onConferenceState(state: EMConferenceListener.ConferenceState?) {}



            override fun onSpeakers(speakers: MutableList<String>?) {}

            override fun onReceiveInvite(confId: String?, password: String?, ext: String?) {}

            override fun onMemberJoined(member: EMConferenceMember?) {}

            override fun onMemberExited(member: EMConferenceMember?) {
                val conferenceManager = EMClient.getInstance().conferenceManager()
                val members = conferenceManager.getConferenceMemberList()
                val size = if (members == null) 0 else members.size
            }

            override fun onStreamAdded(stream: EMConferenceStream?) {
                Log.i("lkte", "有流加入")
                // streamList is changed only on the UI thread. Each subscription gets a new
                // EMCallSurfaceView that is not added to any layout here.
                runOnUiThread(Runnable {
                    streamList.add(stream!!)
                    EMClient.getInstance().conferenceManager().subscribe(stream, EMCallSurfaceView(this@RemoteWhiteBoardActivity), object : EMValueCallBack<String> {
                            override fun onSuccess(value: String?) {
                                // The nickname for the join toast is loaded asynchronously through
                                // the avatar loader.
                                Avatar.with(this@RemoteWhiteBoardActivity).loadByImUser(stream.username).into(object : AvatarLoader.Receiver {
                                    override fun onAvatarReceived(nick: String?, url: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                                        ToastUtils.showToast("${nick}加入成功")
                                    }
                                })
                            }

                            override fun onError(error: Int, errorMsg: String?) {
                                ToastUtils.showToast("加入失败")
                            }
                        })
                })
            }

            override fun onStreamUpdate(stream: EMConferenceStream?) {
                runOnUiThread {
                    // Re-subscribes the updated stream with a new surface view; both results are
                    // ignored.
                    EMClient.getInstance().conferenceManager().updateSubscribe(stream, EMCallSurfaceView(this@RemoteWhiteBoardActivity), object : EMValueCallBack<String> {
                            override fun onSuccess(value: String?) {

                            }

                            override fun onError(error: Int, errorMsg: String?) {

                            }
                        }
                    )
                }
            }

            override fun onPassiveLeave(error: Int, message: String?) {}

            override fun onStreamStatistics(statistics: EMStreamStatistics?) {

            }

            override fun onStreamRemoved(stream: EMConferenceStream) {
                // The list removal is posted to the UI thread, while the exit toast is requested
                // at once from the callback thread.
                runOnUiThread {
                    streamList.remove(stream)
                }
                Avatar.with(this@RemoteWhiteBoardActivity).loadByImUser(stream.username).into(object : AvatarLoader.Receiver {
                    override fun onAvatarReceived(nick: String?, url: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                        ToastUtils.showToast("${nick}退出白板")
                    }
                })
            }

            override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole?) {
            }

            override fun onStreamSetup(streamId: String?) {}
        }
        EMClient.getInstance().conferenceManager().addConferenceListener(conferenceListener)
    }

    /**
     * Posting to the board view defers loading until the view is attached. Records for this
     * conversation and conference load on the io scheduler, and any load error becomes an empty
     * list.
     */
    fun setWhiteboardHistory() {
        if (conversationId==null){
            return
        }
        findViewById<WhiteBoardImgView>(R.id.whiteBoardView).post{
            Observable.fromCallable(Callable { WhiteBoardImgUtils.getWhiteBoardImgList(conversationId!!,conferenceId) })
                .onErrorReturn { ArrayList() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    list->
                    var strokeList = list.map {
                        WhiteBoardImgUtils.getStrokeFromRecord(it)!!
                    }.asReversed()
                    // Clearing the board first makes the loaded history replace whatever the view
                    // already held.
                    findViewById<WhiteBoardImgView>(R.id.whiteBoardView).clearStrokes()
                    findViewById<WhiteBoardImgView>(R.id.whiteBoardView).addStrokes(strokeList)
                    // The container is shown only when history exists and the board itself is not
                    // already visible.
                    if (list.isNotEmpty() && findViewById<WhiteBoardImgView>(R.id.whiteBoardView).visibility!= View.VISIBLE) flShowWhiteBoard.visibility= View.VISIBLE
                    // The background picture is set only after the history strokes are on the
                    // board.
                    if (msg!=null) getImage()
                    // Only image strokes go into picList. This method is called only from
                    // onCreate, so the list is filled from history once.
                    for (img in list) {
                        val stroke = WhiteBoardImgUtils.getStrokeFromRecord(img)
                        if (stroke?.type ==WhiteBoardImgView.Stroke.TYPE_IMG){
                            picList.add(img)
                        }
                    }
                }
        }
    }

    @OnClick(R.id.ivVoice)
    fun setVoiceState(){
        if (isMute){
            EMClient.getInstance().conferenceManager().openVoiceTransfer()
            ivVoice.setImageDrawable(resources.getDrawable(R.drawable.ic_whiteboard_voice_doing))
        }else{
            EMClient.getInstance().conferenceManager().closeVoiceTransfer()
            ivVoice.setImageDrawable(resources.getDrawable(R.drawable.ic_whiteboard_voice_mute))
        }
        isMute=!isMute
    }

    @OnClick(R.id.ivShrink)
    fun shrink(){
        openFloatWindow()
    }

    @OnClick(R.id.ivBack)
    fun back(){
        EventBus.getDefault().post(WhiteBoardEvent(WhiteBoardEvent.TYPE_EXIT))
        EMClient.getInstance().conferenceManager().removeConferenceListener(conferenceListener)
        isExitConference=true
        finish()
    }

    @OnClick(R.id.tvRecod)
    fun getScreen(){
        if (Build.VERSION.SDK_INT >= 21) {
            projectionManager = this.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(projectionManager?.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_SHOT)
            overridePendingTransition(R.anim.screenshot_activity_in_anim, R.anim.screenshot_activity_out_anim)
        } else {
            ToastUtils.showToast("系统版本过低，不支持该功能")
        }
    }

    /**
     * Marks the exit so that onStop, which follows, skips the floating window.
     */
    override fun onBackPressed() {
        isExitConference=true
        super.onBackPressed()
    }

    /**
     * 获取原图片
     */
    fun getImage(){
        if (msg?.getType() != EMMessage.Type.IMAGE) {
            return
        }
        val body = msg?.getBody() as EMImageMessageBody
        path= body.localUrl
        if (path != null && File(path).exists()) {
            findViewById<WhiteBoardImgView>(R.id.whiteBoardView).setPicPath(path)
        } else {
            val st: String = resources.getString(R.string.Download_the_pictures)
            pd= ProgressDialog(this)
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            pd.setCanceledOnTouchOutside(false)
            pd.setMessage(st)
            pd.show()
            ExEMImageDownloader.downloadImage(msg?.getMsgId()!!,object :ExEMImageDownloader.Receiver{
                override fun onSuccess(msgId: String, path: String) {
                    this@RemoteWhiteBoardActivity.path=path
                    findViewById<WhiteBoardImgView>(R.id.whiteBoardView).setPicPath(path)
                    if(pd.isShowing()) {
                        pd.dismiss()
                    }
                }

                override fun onError(msgId: String, errorCode: Int, errorMsg: String?) {
                    ToastUtils.showToast("下载失败")
                    if(pd.isShowing()) {
                        pd.dismiss()
                    }
                }

                override fun onProgress(msgId: String, progress: Int, status: String?) {
                    // Progress updates are skipped once the activity is finishing or destroyed.
                    if (!isFinishing && !isDestroyed) {
                        val str3: String = resources.getString(R.string.Download_the_pictures_new)
                        pd.setMessage(str3 + progress + "%")
                    }
                }

            })

        }
    }

    /**
     * 绘图监听
     */
    fun setImgStrokeListener(){
        findViewById<WhiteBoardImgView>(R.id.whiteBoardView).setOnStrokeListener(object :WhiteBoardImgView.IStrokeListener{
            override fun onStrokeCreated(stroke: WhiteBoardImgView.Stroke?) {
                var message = EMMessage.createSendMessage(EMMessage.Type.CMD)

                if (isChatGroup){
                    message.chatType = EMMessage.ChatType.GroupChat
                }

                val cmd = EMCmdMessageBody("com.bravevik.qxt.whiteboard.img")
                message.to = conversationId
                message.addBody(cmd)
                var strokeStr = Gson().toJson(stroke)
                message.setAttribute("WHITEBOARD_IMG", strokeStr)
                message.setAttribute("conferenceId", conferenceId)
                //发送消息
                EMClient.getInstance().chatManager().sendMessage(message)
                Observable.fromCallable(Callable {
                    // The owner key joins the conversation and the user id. For conversation "abc"
                    // and user id 7 it is "abc_7"; a missing token or id gives "abc_null".
                    WhiteBoardImgUtils.insertWhiteBoard(WhiteBoardStrokeImg(null,"local","${conversationId}_${ApiManager.getToken()?.additionalInformation?.id}",System.currentTimeMillis(), strokeStr, false,conferenceId),conferenceId)
                })
                    .onErrorReturn {  }
                    .subscribeOn(Schedulers.io())
                    .subscribe()

            }

            // When the view reports an image stroke with a new local path, each picList record
            // holding an image with the same pic url gets that localUrl. The record is
            // re-serialised and updated in the store, so later history loads carry the local file.
            override fun onStrokeLocalUpdate(stroke: WhiteBoardImgView.Stroke?) {
                for (entity in picList) {
                    val storedStroke = WhiteBoardImgUtils.getStrokeFromRecord(entity)
                    if (storedStroke?.type == WhiteBoardImgView.Stroke.TYPE_IMG){
                        if (storedStroke?.pic.url == stroke?.pic?.url){
                            storedStroke?.pic.localUrl = stroke?.pic?.localUrl
                            entity.content = Gson().toJson(storedStroke)
                            Observable.fromCallable(Callable {
                                WhiteBoardImgUtils.updateWhiteBoard(entity,conferenceId)
                            }).onErrorReturn {  }
                                .subscribeOn(Schedulers.io())
                                .subscribe()
                        }
                    }
                }
            }
        })
    }

    /**
     * Leaving the screen opens the floating window unless showState is 1, the user exited
     * explicitly, a float is already bound, or the permission screen is open. For example,
     * pressing Home mid-call reaches openFloatWindow here.
     */
    override fun onStop() {
        super.onStop()
        if (showState!=1&&!isExitConference&&floatWindowServiceConnection==null&&!openApply){
            openFloatWindow()
        }
    }

    /**
     * Teardown order: views are unbound, the conference listener is removed before exiting so no
     * stream callbacks arrive afterward, then the calling session, receivers, message listener,
     * EventBus and any float binding are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbinder?.unbind()
        EMClient.getInstance().conferenceManager().removeConferenceListener(conferenceListener)
        exitConference()//退出会议
        CallingUtils.exitCalling()
        unregisterHomeKeyReceiver()
        EMClient.getInstance().chatManager().removeMessageListener(InnerEMMessageListener)
        EventBus.getDefault().unregister(this)
        floatWindowServiceConnection?.let { unbindService(it) }
    }

    /**
     * Sets isExitConference first. On success, a toast shows when exactly one remote stream
     * remains, speaker monitoring stops, and finish is called. Errors are ignored.
     */
    fun exitConference(){
        isExitConference=true
        EMClient.getInstance().conferenceManager().exitConference(object : EMValueCallBack<EMConference> {
                override fun onSuccess(value: EMConference?) {
                    if (streamList.size == 1){
                        ToastUtils.showToast("会议结束")
                    }
                    stopAudioTalkingMonitor()
                    finish()
                }

                override fun onError(error: Int, errorMsg: String?) {
                }
            }
        )
    }

    /**
     * 停止会议中音频监听
     */
    fun stopAudioTalkingMonitor(){
        EMClient.getInstance().conferenceManager().stopMonitorSpeaker()
    }

    /**
     * Text messages from the peer (from equals conversationId) flash in llMessage, fading alpha 0
     * to 1 to 0 over 3 seconds. With several messages in one batch, each restarts the animation
     * and the last text stays.
     */
    private val InnerEMMessageListener = object : EMMessageListener {
        override fun onMessageReceived(list: MutableList<EMMessage>?) {
            runOnUiThread {
                if(list!= null){
                    list.filter{
                        it.from == conversationId && it.body is EMTextMessageBody
                    }.forEach{message->
                        val animator = ObjectAnimator.ofFloat(llMessage, "alpha", 0f, 1f,0f)
                        animator.duration=3000
                        animator.start()
                        val imLoader = Avatar.with(this@RemoteWhiteBoardActivity).loadByImUser(conversationId!!)
                        imLoader.into(ivLogo)
                        var txtBody=message.body as EMTextMessageBody
                        val content = txtBody.message
                        tvMessage.text=content
                    }
                }
            }
        }

        override fun onCmdMessageReceived(list: MutableList<EMMessage>?) {
            // CMD messages are passed to the activity's own onCmdMessageReceived.
            this@RemoteWhiteBoardActivity.onCmdMessageReceived(list)
        }

        override fun onMessageRead(p0: MutableList<EMMessage>?) {

        }

        override fun onMessageDelivered(p0: MutableList<EMMessage>?) {

        }

        override fun onMessageRecalled(p0: MutableList<EMMessage>?) {
           TODO("not implemented")
        }

        override fun onMessageChanged(p0: EMMessage?, p1: Any?) {

        }

    }

    /**
     * 监听绘图数据
     */
    @Throws(HyphenateException::class)
    fun onCmdMessageReceived(list: MutableList<EMMessage>?){
        if(list!= null){
            list.filter{
                it.conversationId() == conversationId
            }.forEach{msg->
                val body=msg.body as EMCmdMessageBody
                if (body.action() == "com.bravevik.qxt.whiteboard.img"){
                    val stroke = msg.getStringAttribute("WHITEBOARD_IMG")
                    // This local value holds the sender's conference id, not a conversation id. It
                    // is compared with this activity's conferenceId.
                    val conversationId = msg.getStringAttribute("conferenceId")
                    // Empty strokes and strokes for another conference are ignored. The nullable
                    // equals means that a null conferenceId here matches only a null attribute.
                    if (!TextUtils.isEmpty(stroke) && conferenceId.equals(conversationId)){
                        val stroke = Gson().fromJson(stroke, WhiteBoardImgView.Stroke::class.java)
                        // Drawing is posted to the view because this listener can run off the main
                        // thread.
                        findViewById<WhiteBoardImgView>(R.id.whiteBoardView).post{
                            findViewById<WhiteBoardImgView>(R.id.whiteBoardView).addStroke(stroke)
                        }
                        // Reads the first record that getLastWhiteBoard returns for the
                        // conversation. If it is an image stroke, it is added to picList so
                        // onStrokeLocalUpdate can update it later.
                        Observable.fromCallable(Callable {
                            WhiteBoardImgUtils.getLastWhiteBoard(this@RemoteWhiteBoardActivity.conversationId!!)
                        })
                            .onErrorReturn { ArrayList() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe{
                                val record = it.firstOrNull() ?: return@subscribe
                                val storedStroke = WhiteBoardImgUtils.getStrokeFromRecord(record)
                                if (storedStroke?.type == WhiteBoardImgView.Stroke.TYPE_IMG){
                                    picList.add(record)
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * A granted capture hands the projection data to ShotUtils, and any failure is only printed.
     * The permission result only shows a toast; it does not start the float. Floating waits for
     * the next shrink click or onStop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SCREEN_SHOT) {
            if (Build.VERSION.SDK_INT >= 21 && resultCode == Activity.RESULT_OK) {
                try {
                    val shotUtils = ShotUtils(this)
                    shotUtils.setData(data, false)
                    shotUtils.startScreenShot(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == REQ_CODE_GRANT_FLOAT_WINDOW_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    ToastUtils.showToast("授权成功")
                } else {
                    ToastUtils.showToast("授权失败")
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * On API 23+ without overlay permission, it opens the settings screen with openApply set and
     * returns. Below API 23 it shows a toast and never floats. Otherwise it starts the float.
     */
    private fun openFloatWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                openApply=true
                startActivityForResult(Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                ), REQ_CODE_GRANT_FLOAT_WINDOW_PERMISSION)
                return
            }
        } else {
            ToastUtils.showToast("系统版本过低，不持之悬浮窗模式")
            return
        }
        doStartFloatWindow()
    }


    /**
     * On connect, it stores the binder, registers a close listener that stops the float, and moves
     * the task to the back so only the floating window remains. On disconnect, it clears both
     * references so doStartFloatWindow can bind again.
     */
    inner  class FloatWindowServiceConnection : ServiceConnection{
        override fun onServiceDisconnected(name: ComponentName?) {
            floatWindowBinder?.setListener(null)
            floatWindowBinder = null
            floatWindowServiceConnection = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            floatWindowBinder = service as? FloatWindowService.FloatWindowBinder
            floatWindowBinder?.setListener(object : FloatWindowService.FloatWindowCloseListener{
                override fun onClosed() {
                    doStopFloatWindow()
                }
            })
            moveTaskToBack(true)
        }

    }

    /**
     * 启动悬浮窗
     */
    private fun doStartFloatWindow(){
        // The guard prevents binding twice while a connection is held.
        if (floatWindowServiceConnection!= null) return
        floatWindowServiceConnection=FloatWindowServiceConnection()
        // Reuses this activity's own intent, so the service receives every original extra plus
        // FLOAT_WINDOW_TYPE. This also changes what getIntent returns afterward.
        intent.putExtra("FLOAT_WINDOW_TYPE",FloatWindowService.TYPE_CONFERENCE_WHITEBOARD)
        intent.setClass(this, FloatWindowService::class.java)
        // 开启悬浮
        bindService(intent, floatWindowServiceConnection!!, Context.BIND_AUTO_CREATE)
        startService(Intent(this, EmplyService::class.java))
        openSpeekerOn()//开启免提模式
    }
    /**
     * 停止悬浮窗
     */
    internal fun doStopFloatWindow(){
        // Called from onStart and from the service's close listener. Unbinding happens only if a
        // connection is held, but the close event is posted either way.
        floatWindowServiceConnection?.run{
            unbindService(this)
        }
        // EmplyService holds the window by its own binding too.
        EventBus.getDefault().post(FloatCloseEvent())
        // Clearing the field lets onStop and doStartFloatWindow float again later.
        floatWindowServiceConnection=null
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.e("lkte","onRestoreInstanceState----------")
    }


    override fun onSaveInstanceState(outState: Bundle) {
        Log.e("lkte","onSaveInstanceState----------")
        super.onSaveInstanceState(outState)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
    }

    /**
     * On API 23+ without overlay permission and with no request already open, this opens the
     * permission screen. If showState is 1, it becomes 2 and onPause is called directly; onStop
     * then no longer skips the float.
     */
    override fun longPressHome() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (!openApply){
                    openFloatWindow()
                }
            }
        }
        Log.e("lkte","longPressHome-----------")
        if (showState==1){
            showState=2
            onPause()
        }
    }

    /**
     * Behaves exactly like longPressHome: it asks for overlay permission when it is missing, and
     * moves showState from 1 to 2.
     */
    override fun pressHome() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (!openApply){
                    openFloatWindow()
                }
            }
        }
        Log.e("lkte","pressHome-----------")
        if (showState==1){
            showState=2
            onPause()
        }
    }

    /**
     * Any CallingEvent posted on EventBus finishes the activity, and onDestroy then exits the
     * conference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notice(event: CallingEvent) {
        finish()
    }

}
