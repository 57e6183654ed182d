/*
 * Runs a multi-party video conference screen that either creates a conference and invites chosen
 * friends, joins one from an id and password passed in or saved, or rebuilds its tiles from the
 * SDK's stream maps when recovering. Remote streams arrive through conferenceListener, which keeps
 * streamList and the children of the member container in step: one ConferenceMemberView per
 * stream, plus a local tile built in init. A successful create or join leads to publish, which
 * adds the local stream and registers the phone-state callback. Pressing home or back, or leaving
 * the foreground, goes through requestFloatWindowPermissions. That call either opens the overlay
 * settings screen or binds FloatWindowService, and onResume unbinds it and moves the floated
 * stream back to its tile. exitConference sets isExitConference so onStop stops floating the call,
 * and onDestroy releases the listeners, receiver, service binding and audio mode.
 */
package com.bravevik.qxt.exhx.ui.conference

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.hyphenate.EMConferenceListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMStreamParam
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.media.EMCallSurfaceView
import com.superrtc.sdk.VideoView
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.event.CallingEvent
import com.bravevik.qxt.beans.event.FloatCloseEvent
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.exhx.ExEMCallSurfaceView
import com.bravevik.qxt.exhx.PhoneStateManager
import com.bravevik.qxt.exhx.ui.EmplyService
import com.bravevik.qxt.exhx.ui.ExEaseChatFragment
import com.bravevik.qxt.exhx.ui.FloatWindowService
import com.bravevik.qxt.receiver.HomeWatcherReceiver
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.InviteFriendIntoConferenceAction
import com.bravevik.qxt.utils.SecurityUtils
import com.bravevik.qxt.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements HomeWatcherReceiver.Callback so that home presses reported by the receiver registered
 * in onCreate can start the overlay permission request.
 */
class ConferenceActivity : AppCompatActivity(), HomeWatcherReceiver.Callback {

    companion object {
        const val EXTRA_STREAM_LIST = "stream_list"
        /**
         * When this is true in the launching intent, onCreate rebuilds tiles from the SDK's
         * current stream maps, and the conference_id branch skips joining again.
         */
        const val EXTRA_RECOVER = "recover"
    }

    /**
     * Tile for the local camera, set in initLocalConferenceMemberView; its streamId stays null
     * until publish succeeds and copies the server's stream id into it.
     */
    private lateinit var localMemberView: ConferenceMemberView
    /**
     * Set by the create or join success callback; publish records the published stream id on it,
     * and inviteFriends reads its password.
     */
    private var conference: EMConference? = null
    /**
     * Both values must be non-null to join and to open the invite screen; they are saved in the
     * instance state bundle and copied into the float-window intent.
     */
    private var conferenceId: String? = null
    private var conferencePasswd: String? = null
    var conversationId: String? = null
    /**
     * When true, invitation messages go out as group chat messages and updateConferenceMsg marks
     * msg as a group message.
     */
    private var isChatGroup = false
    /**
     * True while the overlay permission settings screen has been launched, which stops back, home
     * and onStop from launching it again; onResume clears it.
     */
    var openApply = false
    private var unbinder: Unbinder? = null
    var mHomeKeyReceiver: HomeWatcherReceiver? = null
    /**
     * Request code matched in onActivityResult to recognise the return from the overlay permission
     * screen.
     */
    private val REQ_CODE_GRANT_OVERLAY_PERMISSIONS = 1

    /**
     * Streams known to this screen, in the order they arrived. The invite button passes every
     * username in the list, and enterFloatMode picks index 1 when there are two or more entries,
     * otherwise index 0.
     */
    internal val streamList: MutableList<EMConferenceStream> = mutableListOf()

    /**
     * IM names from the launching intent; because it is a set, a name listed twice still gets one
     * invitation after the conference is created.
     */
    private val invitedFriends: MutableSet<String> = mutableSetOf()
    /**
     * Set to true only on the create path; both join paths set it to false.
     */
    private var isConferenceManager = false
    /**
     * Set by exitConference so that the onStop that follows finishing does not send the call to
     * float mode.
     */
    private var isExitConference = false
    /**
     * Publish parameters, which also hold the local audio and video on/off state: the switch
     * methods flip these flags, and the phone-state callback reads them to decide what to pause
     * and resume. Both start on.
     */
    private val normalParams: EMStreamParam by lazy {
        EMStreamParam().apply {
            streamType = EMConferenceStream.StreamType.NORMAL
            isAudioOff = false
            isVideoOff = false
        }
    }

    /**
     * Placeholder added by publish with the id "local-stream"; a successful publish replaces that
     * id with the server's stream id.
     */
    private var localStream: EMConferenceStream? = null

    private val audioManager: AudioManager by lazy {
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Set by enterFullScreen and cleared by exitFullScreen.
     */
    private var fullScreenStreamId: String? = null
    /**
     * Id of the stream handed to the float window; exitFloatMode uses it to find the tile that
     * should receive the stream again.
     */
    private var floatModeStreamId: String? = null
    private var recoverStatus = false
    /**
     * Invitation message passed in under "MESSAGE"; updateConferenceMsg marks it as ended when
     * joining fails.
     */
    var msg: EMMessage? = null

    /**
     * SDK callbacks may arrive off the main thread, so every handler that touches views or
     * streamList wraps that work in runOnUiThread.
     */
    private val conferenceListener: EMConferenceListener = object : EMConferenceListener {
        override fun onMemberJoined(member: EMConferenceMember) {}

        override fun onMemberExited(member: EMConferenceMember) {}

        override fun onStreamAdded(stream: EMConferenceStream) {
            runOnUiThread {
                // A stream already in streamList is ignored, so a repeated callback does not add a
                // second tile or subscription.
                if (this@ConferenceActivity.streamList.contains(stream)) {
                    return@runOnUiThread
                }
                this@ConferenceActivity.streamList.add(stream)
                this@ConferenceActivity.addConferenceMemberView(stream)
                // The join toast waits for the nickname lookup, so it appears only once the avatar
                // loader answers.
                Avatar.with(this@ConferenceActivity).loadByImUser(stream.username).into(object : AvatarLoader.Receiver {
                    override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                        ToastUtils.showToast(nickname + "加入视频会议")
                    }
                })

            }
        }

        override fun onStreamRemoved(stream: EMConferenceStream) {
            runOnUiThread {
                this@ConferenceActivity.streamList.remove(stream)
                val streamId = stream.streamId
                val fullScreenChildView = this@ConferenceActivity.findViewById<ConferenceMembersContainer>(
                        R.id.ccMemberContainer).getFullScreenChildView() as? ConferenceMemberView
                // The full-screen layout is undone before the tile is removed.
                // removeConferenceMemberView clears the full-screen child, and if it ran first,
                // exitFullScreen would find no child and leave the control bar hidden.
                if (streamId == fullScreenChildView?.streamId) {
                    this@ConferenceActivity.exitFullScreen()
                }
                this@ConferenceActivity.removeConferenceMemberView(stream)
                Avatar.with(this@ConferenceActivity).loadByImUser(stream.username).into(object : AvatarLoader.Receiver {
                    override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                        ToastUtils.showToast(nickname + "退出视频会议")
                    }
                })
            }
        }

        // Takes the SDK's current copy of the stream from availableStreamMap and adds a tile for
        // it when present. It then copies the audio and video off flags into the last child whose
        // streamId matches.
        override fun onStreamUpdate(stream: EMConferenceStream) {
            ToastUtils.showToast("流更新了")
            runOnUiThread {
                val availableStream = EMClient.getInstance().conferenceManager().availableStreamMap[stream.streamId]
                if (availableStream != null) {
                    this@ConferenceActivity.addConferenceMemberView(availableStream)
                    this@ConferenceActivity.streamList.add(availableStream)
                }

                var conferenceMemberView: ConferenceMemberView? = null
                val childCount = this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).childCount
                for (i in 0 until childCount) {
                    val childAt = this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getChildAt(i)
                    if (childAt is ConferenceMemberView && childAt.streamId == stream.streamId) {
                        conferenceMemberView = childAt
                    }
                }

                if (conferenceMemberView != null) {
                    conferenceMemberView.audioOff = stream.isAudioOff
                    conferenceMemberView.isVideoOff = stream.isVideoOff
                }
            }
        }

        // Only shows a toast and a log entry; the activity stays open.
        override fun onPassiveLeave(code: Int, message: String?) {
            runOnUiThread {
                ToastUtils.showToast("会议结束")
                Log.e("xuad", "会议结束------------onPassiveLeave")
            }
        }

        override fun onConferenceState(state: EMConferenceListener.ConferenceState) {}

        override fun onStreamSetup(streamId: String?) {}


        // speakers holds stream ids. Each tile is marked as speaking when its streamId is in the
        // list, and a null list clears the mark on every tile. Events start after
        // startAudioTalkingMonitor.
        override fun onSpeakers(speakers: List<String>?) {
            runOnUiThread {
                val childCount = this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).childCount
                for (i in 0 until childCount) {
                    val childAt = this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getChildAt(i)
                    if (childAt is ConferenceMemberView) {
                        val conferenceMemberView = childAt
                        conferenceMemberView.isSpeaker = speakers?.contains(conferenceMemberView.streamId) ?: false
                    }
                }

            }
        }

        override fun onReceiveInvite(confId: String?, password: String?, extension: String?) {}

        override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole?) {}

        override fun onStreamStatistics(statistics: EMStreamStatistics?) {

        }
    }

    /**
     * Maps a tile's mute toggle straight to muteRemoteAudio for that stream id; only remote tiles
     * get this listener, not the local tile.
     */
    private val muteStateListener: ConferenceMemberView.OnMuteStateChangedListener = object : ConferenceMemberView.OnMuteStateChangedListener {
        override fun onMuteStateChanged(streamId: String, mute: Boolean) {
            EMClient.getInstance().conferenceManager().muteRemoteAudio(streamId, mute)
        }
    }

    /**
     * A tap enters full screen only when no tile is full screen and the stream has video; any
     * other tap exits full screen. Before publish succeeds, the local tile's streamId is null and
     * the placeholder's id is "local-stream", so the lookup fails and the tap does nothing.
     */
    private val memberViewClickedListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v is ConferenceMemberView) {
                val conferenceMemberView = v
                val findFirst = this@ConferenceActivity.streamList.find { it.streamId == conferenceMemberView.streamId }
                if (findFirst != null) {
                    if (this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getFullScreenChildView() == null && !findFirst.isVideoOff) {
                        enterFullScreen(findFirst)
                    } else {
                        exitFullScreen()
                    }
                }
            }
        }
    }

    /**
     * Once bound, it registers a close listener so that closing the float window runs
     * exitFloatMode, then moves the task to the back so only the float window stays visible.
     */
    inner class FloatWindowServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            floatWindowBinder = service as FloatWindowService.FloatWindowBinder
            floatWindowBinder?.let {
                it.setListener(object : FloatWindowService.FloatWindowCloseListener {
                    override fun onClosed() {
                        Log.e("xuad", "ivClose-------------ConferenceActivity")
                        exitFloatMode()
                    }
                })
            }
            moveTaskToBack(true)
        }

        override fun onServiceDisconnected(name: ComponentName?) {

        }
    }

    private var floatWindowServiceConnection: FloatWindowServiceConnection? = null
    private var floatWindowBinder: FloatWindowService.FloatWindowBinder? = null
    private var svLocal: ExEMCallSurfaceView? = null

    /**
     * Only asks for overlay permission when it is missing and the settings screen is not already
     * open; when permission is granted, floating is left to onStop.
     */
    override fun longPressHome() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this) && !openApply) {
                requestFloatWindowPermissions()
            }
        }
    }

    override fun pressHome() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this) && !openApply) {
                requestFloatWindowPermissions()
            }
        }
    }

    /**
     * The conference listener is added before any join or create starts, so early stream events
     * reach it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Guards against registering twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        savedInstanceState?.let { Log.e("conference", "on create") }
        setContentView(R.layout.activity_conference)
        unbinder = ButterKnife.bind(this)
        registerHomeKeyReceiver()
        EMClient.getInstance().conferenceManager().addConferenceListener(conferenceListener)
        // The recovery path rebuilds tiles from the SDK's stream maps; the conference itself is
        // expected to be joined already.
        if (intent.hasExtra(EXTRA_RECOVER)) {
            recoverStatus = intent.getBooleanExtra(EXTRA_RECOVER, false)
            if (recoverStatus) {
                setSteamList()

            }
        }
        // A failure in any branch is caught and only printed, and init still runs afterwards.
        try {
            // A recreated activity always joins again from the saved id and password, whatever the
            // recover extra says, and finishes if either value is missing.
            if (savedInstanceState != null) {
                conferenceId = savedInstanceState.getString("conference_id")
                conferencePasswd = savedInstanceState.getString("conference_passwd")
                if (conferenceId == null || conferencePasswd == null) {
                    finish()
                    return
                }
                joinConference()
                isConferenceManager = false
            } else if (intent.hasExtra("conference_id")) {
                conferenceId = intent.getStringExtra("conference_id")
                conferencePasswd = intent.getStringExtra("conference_passwd")
                if (conferenceId == null || conferencePasswd == null) {
                    this.finish()
                    return
                }
                recoverStatus = intent.getBooleanExtra(EXTRA_RECOVER, false)
                // With recover set, the screen reuses the existing session instead of joining a
                // second time.
                if (!recoverStatus) joinConference()
                Log.e("xuad", "sdfadsfasdfasdfasdfasdfasdfasdfa--------------------------------------")
                isConferenceManager = false
            } else if (intent.hasExtra("friend_imname_array")) {
                this.isChatGroup = intent.getBooleanExtra("conference_is_chatgroup", false)
                this.invitedFriends.addAll(intent.getStringArrayListExtra("friend_imname_array"))
                this.isConferenceManager = true
                this.createAndJoinConference()
            }
            if (intent.hasExtra("MESSAGE")) {
                msg = intent.extras!!.getParcelable<EMMessage>("MESSAGE")
            }
            if (intent.hasExtra("CONVERSATION_ID")) {
                conversationId = intent.getStringExtra("CONVERSATION_ID")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        init()
        // Posted so it runs after the first layout pass, when exitFullScreen can read measured
        // heights; before layout, both heights would read as 0.
        findViewById<LinearLayout>(R.id.llControllBar).post {
            exitFullScreen()
        }
    }

    /**
     * The home key is detected through the ACTION_CLOSE_SYSTEM_DIALOGS broadcast; onDestroy
     * unregisters the receiver.
     */
    fun registerHomeKeyReceiver() {
        mHomeKeyReceiver = HomeWatcherReceiver(this)
        val homeFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        this@ConferenceActivity.registerReceiver(mHomeKeyReceiver, homeFilter)
    }

    fun unregisterHomeKeyReceiver() {
        if (mHomeKeyReceiver != null) {
            this@ConferenceActivity.unregisterReceiver(mHomeKeyReceiver)
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Coming back to the screen clears openApply, so a later stop can ask for permission again,
     * and ends float mode; when not floating, exitFloatMode returns at once.
     */
    override fun onResume() {
        super.onResume()
        openApply = false


        exitFloatMode()
    }

    /**
     * Leaving the foreground without hanging up sends the call to float mode or asks for overlay
     * permission. It is skipped below API 23, when already floating or while the permission screen is open.
     */
    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT >= 23 && !isExitConference && floatWindowServiceConnection == null && !openApply) {
            requestFloatWindowPermissions()
        }
    }

    /**
     * Restores normal audio mode with the speakerphone on, drops the SDK and phone-state
     * callbacks, unbinds the float service if it is still bound, and releases the view bindings,
     * the home receiver and EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioManager.mode = AudioManager.MODE_NORMAL
        streamList.clear()
        if (!audioManager.isSpeakerphoneOn) {
            audioManager.isSpeakerphoneOn = true
        }
        EMClient.getInstance().conferenceManager().removeConferenceListener(conferenceListener)
        PhoneStateManager.get(this).removeStateCallback(phoneStateCallback)
        floatWindowServiceConnection?.let { unbindService(it) }
        floatWindowServiceConnection = null
        unbinder?.unbind()
        unregisterHomeKeyReceiver()
        EventBus.getDefault().unregister(this)
    }

    /**
     * onCreate already reads these keys from the bundle; this sets them again after restoration.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        conferenceId = savedInstanceState.getString("conference_id")
        conferencePasswd = savedInstanceState.getString("conference_passwd")
    }

    /**
     * Saves the id and password so that a recreated activity can rejoin through onCreate's
     * saved-state branch.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putString("conference_id", conferenceId)
        outState?.putString("conference_passwd", conferencePasswd)
    }

    /**
     * On API 23 and above, back normally floats the call or asks for overlay permission instead of
     * leaving. Back exits the conference and finishes only below API 23, or while openApply is
     * still true.
     */
    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= 23 && !openApply) {
            requestFloatWindowPermissions()
        } else {
            exitConference()
            super.onBackPressed()

        }
    }

    /**
     * Only confirms that permission was granted; float mode is entered later, through home, back
     * or onStop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_GRANT_OVERLAY_PERMISSIONS && Build.VERSION.SDK_INT >= 23) {
            //校验是否已被允许
            if (Settings.canDrawOverlays(this)) {
                ToastUtils.showToast("授权成功")
            }
        }
    }

    @OnClick(R.id.ivHangUp, R.id.llInviteFriends, R.id.llMute, R.id.llVoiceTransfer, R.id.llVideoTransfer, R.id.llSwitchCamera, R.id.ivExitFullscreen)
    fun onClick(view: View) {
        when (view.id) {
            R.id.ivHangUp -> this.exitConference()


            R.id.llInviteFriends -> {

                // Needs both credentials, so the button does nothing until a create or join has
                // supplied them or the intent carried them.
                if (this.conferenceId != null && this.conferencePasswd != null) {
                    // The current participants' usernames are handed to the invite action together
                    // with the credentials.
                    val friendImNamesOfConference = this.streamList.map { it.username }.toMutableList()
                    val intent = Intent(this, FriendSelectActivity::class.java)
                    intent.putExtra("KEY_FLOAT_WINDOW", true)
                    intent.putExtra("ACTION", InviteFriendIntoConferenceAction(this.conferenceId!!, this.conferencePasswd!!, friendImNamesOfConference))
                    this.startActivity(intent)
                }
            }

            // Toggles the speakerphone, not the microphone; openSpeaker and closeSpeaker also set
            // the icon.
            R.id.llMute -> if (this.audioManager.isSpeakerphoneOn) {
                this.closeSpeaker()
            } else {
                this.openSpeaker()
            }

            R.id.llVoiceTransfer -> switchVoiceTransfer()

            R.id.llVideoTransfer -> switchVideoTransfer()

            R.id.llSwitchCamera -> switchCamera()

            R.id.ivExitFullscreen -> {
                exitFullScreen()
            }

            else -> {
            }
        }
    }

    private fun init() {
        initLocalConferenceMemberView()
    }

    /**
     * Builds the local tile without a streamId or mute listener and gives its surface to the SDK
     * as the local view. exitFloatMode later restores this surface through svLocal, and
     * keepScreenOn keeps the display on while the tile is attached.
     */
    private fun initLocalConferenceMemberView() {
        val conferenceMemberView = ConferenceMemberView(baseContext)
        conferenceMemberView.userImName = EMClient.getInstance().currentUser
        conferenceMemberView.audioOff = this.normalParams.isAudioOff
        conferenceMemberView.isVideoOff = this.normalParams.isVideoOff
        conferenceMemberView.isSpeaker = false
        conferenceMemberView.setOnClickListener(this.memberViewClickedListener)
        this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).addView(conferenceMemberView)
        EMClient.getInstance().conferenceManager().setLocalSurfaceView(conferenceMemberView.surfaceView as EMCallSurfaceView?)
        localMemberView = conferenceMemberView
        svLocal = conferenceMemberView.surfaceView
        conferenceMemberView.keepScreenOn = true
    }

    /**
     * Rebuilds tiles from both subscribedStreamMap and availableStreamMap, adding each entry to
     * streamList and subscribing it; unlike onStreamAdded, it shows no toast.
     */
    private fun setSteamList() {
        EMClient.getInstance().conferenceManager().subscribedStreamMap.entries.forEach {
            val stream = it.value
            this.streamList.add(stream)
            this.addConferenceMemberView(stream)
            Avatar.with(this).loadByImUser(stream.username).into(object : AvatarLoader.Receiver {
                override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {

                }
            })
        }
        EMClient.getInstance().conferenceManager().availableStreamMap.entries.forEach {
            val stream = it.value
            this.streamList.add(stream)
            this.addConferenceMemberView(stream)
            Avatar.with(this).loadByImUser(stream.username).into(object : AvatarLoader.Receiver {
                override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {

                }
            })
        }
    }

    /**
     * Creates a tile for the stream, appends it to the container, then unsubscribes and subscribes
     * again with the tile's surface. That way the stream is bound to this new surface even if it
     * was already subscribed elsewhere.
     */
    fun addConferenceMemberView(stream: EMConferenceStream) {
        Log.e("xuad", "addConferenceMemberView--------------")
        val conferenceMemberView = ConferenceMemberView(getBaseContext())
        conferenceMemberView.streamId = stream.streamId
        conferenceMemberView.userImName = stream.username
        conferenceMemberView.audioOff = stream.isAudioOff
        conferenceMemberView.isVideoOff = stream.isVideoOff
        conferenceMemberView.isSpeaker = false
        conferenceMemberView.setOnMuteStateChangedListener(this.muteStateListener)
        conferenceMemberView.setOnClickListener(memberViewClickedListener)
        this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).addView(conferenceMemberView)
        EMClient.getInstance().conferenceManager().unsubscribe(stream, null)
        EMClient.getInstance().conferenceManager().subscribe(stream, conferenceMemberView.surfaceView as EMCallSurfaceView?, object : EMValueCallBack<String> {
            override fun onSuccess(value: String?) {
                ToastUtils.showToast("视频流获取成功")
            }

            override fun onError(error: Int, errorMsg: String?) {
                Log.e("xuad", "${error}====${errorMsg}")
                ToastUtils.showToast("视频流获取失败")
            }
        })
    }

    /**
     * Removes at most one tile, the first whose streamId matches. It clears the full-screen
     * reference if that tile held it, unsubscribes the stream and detaches the tile's listeners
     * before removing it by index.
     */
    fun removeConferenceMemberView(stream: EMConferenceStream) {
        val childCount = this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).childCount
        for (i in 0 until childCount) {
            val childAt = this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getChildAt(i)
            if (childAt is ConferenceMemberView && childAt.streamId == stream.streamId) {
                if (childAt == this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getFullScreenChildView()) {
                    this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).setFullScreenChildView(null)
                }
                EMClient.getInstance().conferenceManager().unsubscribe(stream, object : EMValueCallBack<String?> {
                    override fun onSuccess(value: String?) {
                    }

                    override fun onError(error: Int, errorMsg: String?) {
                    }
                })
                childAt.setOnClickListener(null)
                childAt.setOnMuteStateChangedListener(null)
                this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).removeViewAt(i)
                return
            }
        }
    }

    /**
     * Creates a conference with a random password. On success it stores the id and password,
     * publishes, invites invitedFriends and starts speaker monitoring; on error it shows the SDK
     * message in a dialog and the activity stays open.
     */
    fun createAndJoinConference() {
        val pwd = SecurityUtils.randomPassword()
        EMClient.getInstance().conferenceManager()
                .createAndJoinConference(EMConferenceManager.EMConferenceType.SmallCommunication, pwd, object : EMValueCallBack<EMConference> {
                    override fun onSuccess(conf: EMConference?) {
                        conference = conf
                        this@ConferenceActivity.conferenceId = conf!!.conferenceId
                        this@ConferenceActivity.conferencePasswd = conf.password
                        this@ConferenceActivity.publish()
                        this@ConferenceActivity.inviteFriends(this@ConferenceActivity.invitedFriends)
                        this@ConferenceActivity.startAudioTalkingMonitor()
                    }

                    override fun onError(error: Int, errorMsg: String?) {
                        AlertDialog.Builder(this@ConferenceActivity).setMessage(errorMsg).show()
                    }
                })
    }

    /**
     * The placeholder goes into streamList right away, so the local user is counted even before
     * the server answers. When it was added before any remote stream, index 1 is the first remote
     * stream for enterFloatMode.
     */
    fun publish() {
        this.localStream = EMConferenceStream().apply {
            streamType = EMConferenceStream.StreamType.NORMAL
            username = EMClient.getInstance().currentUser
            streamId = "local-stream"
        }
        this.streamList.add(this.localStream!!)
        EMClient.getInstance().conferenceManager().publish(this.normalParams, object : EMValueCallBack<String> {
            override fun onSuccess(streamId: String?) {
                // The local stream and local tile take the server's stream id, so tile taps and
                // speaker highlighting can match the local tile. The phone-state callback is
                // registered only after a successful publish.
                this@ConferenceActivity.conference?.setPubStreamId(streamId, EMConferenceStream.StreamType.NORMAL)
                this@ConferenceActivity.localStream?.streamId = streamId
                this@ConferenceActivity.localMemberView.streamId = streamId

                PhoneStateManager.get(this@ConferenceActivity).addStateCallback(this@ConferenceActivity.phoneStateCallback)
            }

            // On failure the placeholder is removed again, so the list holds only remote streams.
            override fun onError(error: Int, description: String?) {
                runOnUiThread {
                    this@ConferenceActivity.localStream?.let { this@ConferenceActivity.streamList.remove(it) }
                    ToastUtils.showToast("本地视频发布失败，其他人无法看到或听到你")
                }
            }
        })
    }

    /**
     * Sends one text message per name, carrying the SELFDEF_MSG attribute and the conference id
     * and password. When isChatGroup is set, each name is addressed as a group conversation.
     */
    fun inviteFriends(friendsImNameList: Set<String>) {
        for (friendImName in friendsImNameList) {
            val msg = EMMessage.createTxtSendMessage("会议邀请", friendImName)
            msg.setAttribute("SELFDEF_MSG", 8)
            msg.setAttribute("conference_id", conferenceId)
            msg.setAttribute("conference_passwd", this.conference?.password)
            if (this.isChatGroup) {
                msg.chatType = EMMessage.ChatType.GroupChat
            }
            EMClient.getInstance().chatManager().sendMessage(msg)
        }
    }

    /**
     * On success it stores the conference, publishes and starts speaker monitoring. Any error is
     * treated as the conference having ended: the invitation message is marked, calling state is
     * exited, the stream list is cleared and the screen finishes.
     */
    fun joinConference() {
        EMClient.getInstance().conferenceManager()
                .joinConference(this.conferenceId, this.conferencePasswd, object : EMValueCallBack<EMConference> {
                    override fun onSuccess(conf: EMConference?) {
                        conference = conf
                        this@ConferenceActivity.conferenceId = conf!!.conferenceId
                        this@ConferenceActivity.publish()
                        this@ConferenceActivity.startAudioTalkingMonitor()
                    }

                    override fun onError(error: Int, errorMsg: String?) {
                        Log.e("xuad", "${error}" + errorMsg)
                        this@ConferenceActivity.updateConferenceMsg()
                        ToastUtils.showToast("会议已结束")
                        CallingUtils.exitCalling()
                        streamList.clear()
                        this@ConferenceActivity.finish()
                    }
                })
    }

    /**
     * Sets conference_status to 1 on msg and stores the change only when the conversation exists;
     * it always posts an Event aimed at ExEaseChatFragment, even when msg is null.
     */
    fun updateConferenceMsg() {
        val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
        if (isChatGroup) msg?.chatType = EMMessage.ChatType.GroupChat
        msg?.setAttribute("conference_status", 1)
        if (conversation != null) {
            msg?.let { conversation.updateMessage(it) }

        }
        EventManager.post(Event(this, ExEaseChatFragment::class.java))
    }

    /**
     * isExitConference is set before the SDK call so that the onStop that follows finishing does
     * not push the call into float mode. The listener is removed right away, without waiting for
     * the exit result. The activity finishes whether the exit succeeds or fails.
     */
    fun exitConference() {
        PhoneStateManager.get(this).removeStateCallback(phoneStateCallback)
        isExitConference = true
        CallingUtils.exitCalling()
        EMClient.getInstance().conferenceManager().exitConference(object : EMValueCallBack<EMConference> {
            override fun onSuccess(conf: EMConference?) {
                // The end-of-conference toast appears only when streamList holds exactly one entry
                // at the time exit succeeds.
                if (streamList.size == 1) {
                    ToastUtils.showToast("会议结束")
                    Log.e("xuad", "会议结束------------exitConference")
                }
                this@ConferenceActivity.stopAudioTalkingMonitor()
                this@ConferenceActivity.finish()
            }

            override fun onError(error: Int, errorMsg: String?) {
                this@ConferenceActivity.stopAudioTalkingMonitor()
                this@ConferenceActivity.finish()
            }
        })
        EMClient.getInstance().conferenceManager().removeConferenceListener(conferenceListener)
    }

    /**
     * Starts the SDK speaker monitor with 300 as its argument; its results arrive in onSpeakers,
     * and stopAudioTalkingMonitor ends it on exit.
     */
    fun startAudioTalkingMonitor() {
        EMClient.getInstance().conferenceManager().startMonitorSpeaker(300)
    }

    fun stopAudioTalkingMonitor() {
        EMClient.getInstance().conferenceManager().stopMonitorSpeaker()
    }

    /**
     * normalParams.isAudioOff holds the current state. After each flip, the icon and label show
     * the action the next tap will perform.
     */
    fun switchVoiceTransfer() {
        if (!this.normalParams.isAudioOff) {
            EMClient.getInstance().conferenceManager().closeVoiceTransfer()
            this.normalParams.isAudioOff = true
            val imageView = this.findViewById<ImageView>(R.id.ivVoiceTransfer)
            imageView.setImageResource(R.drawable.ic_voicecall_silence_checked)
            val textView = this.findViewById<TextView>(R.id.tvVoiceTransfer)
            textView.text = "开启音频"
        } else {
            EMClient.getInstance().conferenceManager().openVoiceTransfer()
            this.normalParams.isAudioOff = false
            val imageView = this.findViewById<ImageView>(R.id.ivVoiceTransfer)
            imageView.setImageResource(R.drawable.ic_voicecall_silence_unchecked)
            val textView = this.findViewById<TextView>(R.id.tvVoiceTransfer)
            textView.text = "关闭音频"
        }
    }

    fun switchVideoTransfer() {
        if (!this.normalParams.isVideoOff) {
            EMClient.getInstance().conferenceManager().closeVideoTransfer()
            this.normalParams.isVideoOff = true
            val imageView = this.findViewById<ImageView>(R.id.ivVideoTransfer)
            imageView.setImageResource(R.drawable.ic_conference_video_publish_close)
            val textView = this.findViewById<TextView>(R.id.tvVideoTransfer)
            textView.text = "开启视频"
        } else {
            EMClient.getInstance().conferenceManager().openVideoTransfer()
            this.normalParams.isVideoOff = false
            val imageView = this.findViewById<ImageView>(R.id.ivVideoTransfer)
            imageView.setImageResource(R.drawable.ic_conference_video_publish_open)
            val textView = this.findViewById<TextView>(R.id.tvVideoTransfer)
            textView.text = "关闭视频"
        }
        // The local tile reflects only the video flag; audio changes are not shown on it.
        this.localMemberView.isVideoOff = this.normalParams.isVideoOff
    }

    /**
     * Helpers that mute or unmute a remote stream's audio or video by stream id through the
     * conference manager.
     */
    fun muteRemoteVoice(streamId: String) {
        EMClient.getInstance().conferenceManager().muteRemoteAudio(streamId, true)
    }


    fun unmuteRemoteVoice(streamId: String) {
        EMClient.getInstance().conferenceManager().muteRemoteAudio(streamId, false)
    }

    fun muteRemoteVideo(streamId: String) {
        EMClient.getInstance().conferenceManager().muteRemoteVideo(streamId, true)

    }

    fun unmuteRemoteVideo(streamId: String) {
        EMClient.getInstance().conferenceManager().muteRemoteVideo(streamId, false)

    }

    fun switchCamera() {
        EMClient.getInstance().conferenceManager().switchCamera()
    }

    /**
     * Both speaker methods switch to MODE_IN_COMMUNICATION; onDestroy returns to MODE_NORMAL with
     * the speakerphone on.
     */
    fun openSpeaker() {
        if (!this.audioManager.isSpeakerphoneOn) {
            this.audioManager.isSpeakerphoneOn = true
        }
        this.audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        val imageView = this.findViewById<ImageView>(R.id.ivMute)
        imageView.setImageResource(R.drawable.ic_conference_mute_close)
    }

    fun closeSpeaker() {
        if (this.audioManager.isSpeakerphoneOn) {
            this.audioManager.isSpeakerphoneOn = false
        }
        this.audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        val imageView = this.findViewById<ImageView>(R.id.ivMute)
        imageView.setImageResource(R.drawable.ic_conference_mute_open)
    }

    /**
     * The member scroll view is first stretched to MATCH_PARENT. The first tile matching the
     * stream then becomes the container's full-screen child, the control bar is hidden and the
     * exit button is shown.
     */
    fun enterFullScreen(stream: EMConferenceStream) {
        var layoutParams = this.findViewById<ScrollView>(R.id.svConferenceMembers).layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.findViewById<ScrollView>(R.id.svConferenceMembers).layoutParams = layoutParams

        val childCount = this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).childCount
        for (i in 0 until childCount) {
            val childAt = this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getChildAt(i)
            if (childAt is ConferenceMemberView && childAt.streamId == stream.streamId) {
                this.findViewById<LinearLayout>(R.id.llControllBar).visibility = View.GONE

                childAt.isFullScreen = true
                this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).setFullScreenChildView(childAt)

                val conferenceMemberView = childAt
                conferenceMemberView.surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill)

                findViewById<ImageView>(R.id.ivExitFullscreen).visibility = View.VISIBLE

                fullScreenStreamId = stream.streamId
                return
            }
        }

    }

    /**
     * Gives the scroll view the container height minus the control bar height; for example, 1800
     * minus 300 leaves 1500 pixels. It always clears the full-screen child and hides the exit
     * button, so with nothing in full screen it only resizes.
     */
    fun exitFullScreen() {
        var layoutParams = this.findViewById<ScrollView>(R.id.svConferenceMembers).layoutParams
        layoutParams.height = this.findViewById<FrameLayout>(R.id.flConferenceMembers).measuredHeight - this.findViewById<LinearLayout>(R.id.llControllBar).measuredHeight
        this.findViewById<ScrollView>(R.id.svConferenceMembers).layoutParams = layoutParams

        val fullScreenChildView = this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getFullScreenChildView()
        if (fullScreenChildView != null && fullScreenChildView is ConferenceMemberView) {
            val conferenceMemberView = fullScreenChildView
            this.findViewById<LinearLayout>(R.id.llControllBar).visibility = View.VISIBLE

            conferenceMemberView.isFullScreen = false
            conferenceMemberView.surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill)
        }
        this.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).setFullScreenChildView(null)
        findViewById<ImageView>(R.id.ivExitFullscreen).visibility = View.GONE

        fullScreenStreamId = null
    }

    /**
     * Does nothing if the float service is already bound. It picks the full-screen tile's stream,
     * otherwise streamList[1], otherwise streamList[0], and returns when the list is empty.
     */
    fun enterFloatMode() {
        if (this@ConferenceActivity.floatWindowServiceConnection != null) {
            return
        }
        var stream: EMConferenceStream? = null
        // The activity's own intent gets these extras and is later pointed at FloatWindowService,
        // so after this call getIntent() carries them and names the service class.
        intent.putExtra("FLOAT_WINDOW_TYPE", FloatWindowService.TYPE_CONFERENCE_VIDEO)
        if (this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getFullScreenChildView() != null) {
            floatModeStreamId = (this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer).getFullScreenChildView() as ConferenceMemberView).streamId
            // The full-screen stream is looked up only in subscribedStreamMap. If it is missing
            // there, nothing is unsubscribed, but its id is still passed on.
            stream = EMClient.getInstance().conferenceManager()
                    .subscribedStreamMap[floatModeStreamId]
        } else {
            if (this.streamList.size > 1) {
                this@ConferenceActivity.floatModeStreamId = this.streamList.get(1).streamId
                stream = this.streamList.get(1)
            } else if (this.streamList.size > 0) {
                this@ConferenceActivity.floatModeStreamId = this.streamList.get(0).streamId
                stream = this.streamList.get(0)
            } else {
                return
            }
        }
        if (stream != null) {
            // Releases the tile's subscription before the stream id is handed to the float
            // service.
            EMClient.getInstance().conferenceManager().unsubscribe(stream, null)
        }
        intent.putExtra("stream_id", floatModeStreamId)

        this@ConferenceActivity.intent.putExtra("conference_id", this@ConferenceActivity.conferenceId)



        intent.putExtra("conference_passwd", this@ConferenceActivity.conferencePasswd)



        this@ConferenceActivity.floatWindowServiceConnection = FloatWindowServiceConnection()
        this@ConferenceActivity.intent.setClass(this@ConferenceActivity, FloatWindowService::class.java)
        // Binding creates the service if needed; the connection's onServiceConnected then moves
        // this task to the back.
        bindService(this@ConferenceActivity.intent, this@ConferenceActivity.floatWindowServiceConnection!!, Context.BIND_AUTO_CREATE)
        this.startService(Intent(this, EmplyService::class.java))

    }

    /**
     * Does nothing when not floating. Otherwise it unbinds, posts FloatCloseEvent, gives the local
     * surface back to the SDK and moves the floated stream back onto its tile.
     */
    fun exitFloatMode() {
        if (this@ConferenceActivity.floatWindowServiceConnection == null) {
            return
        }
        unbindService(this@ConferenceActivity.floatWindowServiceConnection!!)
        EventBus.getDefault().post(FloatCloseEvent())
        Log.e("xuad", "-------------unbindService")
        this@ConferenceActivity.floatWindowServiceConnection = null
        EMClient.getInstance().conferenceManager().setLocalSurfaceView(svLocal)
        Log.e("xuad", "-------------startActivity")
        val childCount = this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer)
                .childCount
        for (i in 0 until childCount) {
            val childAt = this@ConferenceActivity.findViewById<ConferenceMembersContainer>(R.id.ccMemberContainer)
                    .getChildAt(i)
            if (childAt is ConferenceMemberView && childAt.streamId == this@ConferenceActivity.floatModeStreamId) {
                // availableStreamMap is tried before subscribedStreamMap. The stream is
                // unsubscribed before subscribing again so the subscription moves from the float
                // window back to this tile's surface.
                var stream = EMClient.getInstance().conferenceManager()
                        .availableStreamMap[this@ConferenceActivity.floatModeStreamId]
                if (stream == null) {
                    stream = EMClient.getInstance().conferenceManager()
                            .subscribedStreamMap[this@ConferenceActivity.floatModeStreamId]
                }
                if (stream != null) {
                    EMClient.getInstance().conferenceManager().unsubscribe(stream, null)
                    EMClient.getInstance().conferenceManager().subscribe(stream, childAt.surfaceView as EMCallSurfaceView?, null)
                }
                return
            }
        }

    }

    /**
     * Without overlay permission it sets openApply and opens the system settings page for this
     * package; with permission it enters float mode and moves the task to the back.
     */
    fun requestFloatWindowPermissions() {
        if (!Settings.canDrawOverlays(this)) {
            openApply = true
            startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), REQ_CODE_GRANT_OVERLAY_PERMISSIONS)
        } else {
            enterFloatMode()
            moveTaskToBack(true)
        }
    }

    /**
     * Any CallingEvent posted on EventBus ends this conference on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notice(call: CallingEvent) {

        this.exitConference()

    }

    fun updateConferenceMemberView(conferenceStream: EMConferenceStream) {
    }

    // Pauses the local transfer while a phone call is active and resumes it once the line is idle
    private val phoneStateCallback: PhoneStateManager.PhoneStateCallback = object : PhoneStateManager.PhoneStateCallback {
        override fun onCallStateChanged(callState: Int, phoneNumber: String?) {
            when (callState) {
                // Ringing changes nothing; transfers pause only once the call is answered.
                TelephonyManager.CALL_STATE_RINGING -> {
                }
                // Closes only the transfers the user had on, without touching normalParams, so
                // IDLE reopens exactly those. For example, with audio muted and video on, a call
                // closes only video, and going idle reopens only video.
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    if (!this@ConferenceActivity.normalParams.isAudioOff) {
                        try {
                            EMClient.getInstance().conferenceManager().closeVoiceTransfer()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }

                    }
                    if (!this@ConferenceActivity.normalParams.isVideoOff) {
                        try {
                            EMClient.getInstance().conferenceManager().closeVideoTransfer()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }

                    }
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    if (!this@ConferenceActivity.normalParams.isAudioOff) {
                        try {
                            EMClient.getInstance().conferenceManager().openVoiceTransfer()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }

                    }
                    if (!this@ConferenceActivity.normalParams.isVideoOff) {
                        try {
                            EMClient.getInstance().conferenceManager().openVideoTransfer()
                        } catch (e: HyphenateException) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }
}
