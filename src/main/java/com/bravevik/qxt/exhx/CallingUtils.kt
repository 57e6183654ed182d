/*
 * Keeps one in-memory record of which call session (voice, video, conference or whiteboard) is
 * active, and uses it to gate every request to open a session screen. Each start method first
 * checks callingType. An idle state records the new kind and launches its activity with the given
 * extras. A busy state only shows a toast, except that asking again for the session already
 * running brings its screen back. The record goes back to idle only through exitCalling, so
 * whatever ends a session must call it before any new session can start.
 */
package com.bravevik.qxt.exhx

import android.content.Context
import android.content.Intent
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.EaseConstant
import com.bravevik.qxt.beans.event.CallingEvent
import com.bravevik.qxt.exhx.ui.RemoteWhiteBoardActivity
import com.bravevik.qxt.exhx.ui.VideoCallActivity
import com.bravevik.qxt.exhx.ui.VoiceCallActivity
import com.bravevik.qxt.exhx.ui.conference.ConferenceActivity
import com.bravevik.qxt.utils.ToastUtils
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus

object CallingUtils {

    private const val TYPE_NONE = 0
    private const val TYPE_VOICE_CALLING = 1
    private const val TYPE_VIDEO_CALLING = 2
    private const val TYPE_CONFERENCE = 3
    private const val TYPE_WHITE_BOARD = 4

    /**
     * The single piece of shared state, holding one of the TYPE_ values. It is written before
     * startActivity runs, so a second request made while the first screen is still opening is
     * already blocked.
     */
    private var callingType: Int = TYPE_NONE

    // Shows which session is active and runs res only while one is active
    private fun checkCallingType(res: () -> Unit) {
        when(callingType) {
            TYPE_VOICE_CALLING -> {
                ToastUtils.showToast("正在进行语音通话")
                res.invoke()
            }
            TYPE_VIDEO_CALLING -> {
                ToastUtils.showToast("正在进行视频通话")
                res.invoke()
            }
            TYPE_CONFERENCE -> {
                ToastUtils.showToast("正在进行视频会议")
                res.invoke()
            }
            TYPE_WHITE_BOARD -> {
                ToastUtils.showToast("正在进行白板会议")
                res.invoke()
            }
        }
    }

    fun startConference(context: Context, friendImList: ArrayList<String>, isChatGroup: Boolean = false) {

        // Asking for the session that is already running reopens its activity with
        // FLAG_ACTIVITY_REORDER_TO_FRONT and no extras, rather than starting a second one.
        if (callingType == TYPE_CONFERENCE) {
            ToastUtils.showToast("返回视频会议")
            val intent = Intent(context, ConferenceActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return
        }
        // Any other active kind only shows its toast and returns without launching or changing
        // callingType. For example, a conference request during a video call shows the video toast
        // and leaves callingType at TYPE_VIDEO_CALLING. Only TYPE_NONE reaches the else branch.
        when(callingType) {
            TYPE_VOICE_CALLING -> ToastUtils.showToast("正在进行语音通话")
            TYPE_VIDEO_CALLING -> ToastUtils.showToast("正在进行视频通话")
            TYPE_CONFERENCE -> ToastUtils.showToast("正在进行视频会议")
            TYPE_WHITE_BOARD -> ToastUtils.showToast("正在进行白板会议")
            else -> {
                // Marked busy before the launch. If the activity fails to start, callingType stays
                // TYPE_CONFERENCE until exitCalling is called.
                callingType = TYPE_CONFERENCE
                val intent = Intent(context, ConferenceActivity::class.java).apply {
                    // NEW_TASK lets a non-Activity context start the screen. Together with
                    // MULTIPLE_TASK, each new session opens in a fresh task instead of reusing an
                    // existing one.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    putExtra("conference_is_chatgroup", isChatGroup)
                    putExtra("friend_imname_array", friendImList)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Overload for joining a conference by id and password. It follows the same gating as the
     * list-based overload and sends different extras.
     */
    fun startConference(context: Context, conferenceId: String, conferencePasswd: String, message: EMMessage? = null, toChatUsername: String? = null) {

        if (callingType == TYPE_CONFERENCE) {
            ToastUtils.showToast("返回视频会议")
            val intent = Intent(context, ConferenceActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return
        }
        when(callingType) {
            TYPE_VOICE_CALLING -> ToastUtils.showToast("正在进行语音通话")
            TYPE_VIDEO_CALLING -> ToastUtils.showToast("正在进行视频通话")
            TYPE_CONFERENCE -> ToastUtils.showToast("正在进行视频会议")
            TYPE_WHITE_BOARD -> ToastUtils.showToast("正在进行白板会议")
            else -> {
                callingType = TYPE_CONFERENCE
                val intent = Intent(context, ConferenceActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    // message and toChatUsername default to null and are stored as null extras
                    // when omitted.
                    putExtra("MESSAGE", message)
                    putExtra("CONVERSATION_ID", toChatUsername)
                    putExtra("conference_id", conferenceId)
                    putExtra("conference_passwd", conferencePasswd)
                }
                context.startActivity(intent)
            }
        }
    }

    fun startVoiceCalling(context: Context, toUserId: String, fromUserId: String, isInComming: Boolean = false) {

        // When returning to the running voice call, the toUserId, fromUserId and isInComming
        // passed here are dropped. The screen keeps the values it was first started with.
        if (callingType == TYPE_VOICE_CALLING) {
            ToastUtils.showToast("返回语音通话")
            val intent = Intent(context, VoiceCallActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return
        }
        when(callingType) {
            TYPE_VOICE_CALLING -> ToastUtils.showToast("正在进行语音通话")
            TYPE_VIDEO_CALLING -> ToastUtils.showToast("正在进行视频通话")
            TYPE_CONFERENCE -> ToastUtils.showToast("正在进行视频会议")
            TYPE_WHITE_BOARD -> ToastUtils.showToast("正在进行白板会议")
            else -> {
                // Set before launching, so an incoming call arriving while this screen opens gets
                // the voice-call toast instead of a second screen.
                callingType = TYPE_VOICE_CALLING
                val intent = Intent(context, VoiceCallActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    putExtra("to_user_id", toUserId)
                    putExtra("from_user_id", fromUserId)
                    putExtra("is_in_comming", isInComming)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * ipcUrl is optional and goes into the extras even when it is null. isInComming separates
     * answering a call from placing one, the same way as in the voice path.
     */
    fun startVideoCalling(context: Context, toUserId: String, fromUserId: String, ipcUrl: String? = null, isInComming: Boolean = false) {

        // Same return-to-screen path as for voice, keyed on TYPE_VIDEO_CALLING.
        if (callingType == TYPE_VIDEO_CALLING) {
            ToastUtils.showToast("返回视频通话")
            val intent = Intent(context, VideoCallActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return
        }
        when(callingType) {
            TYPE_VOICE_CALLING -> ToastUtils.showToast("正在进行语音通话")
            TYPE_VIDEO_CALLING -> ToastUtils.showToast("正在进行视频通话")
            TYPE_CONFERENCE -> ToastUtils.showToast("正在进行视频会议")
            TYPE_WHITE_BOARD -> ToastUtils.showToast("正在进行白板会议")
            else -> {
                callingType = TYPE_VIDEO_CALLING
                val intent = Intent(context, VideoCallActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    putExtra("to_user_id", toUserId)
                    putExtra("from_user_id", fromUserId)
                    putExtra("ipc_url", ipcUrl)
                    putExtra("is_in_comming", isInComming)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Unlike the other start methods, this one has no return-to-screen path. A second request
     * while a whiteboard is active only shows the whiteboard toast.
     */
    fun startWhiteboardCalling(context: Context, message: EMMessage?, toChatUsername: String, chatType: Int, isCreate: Boolean? = false) {
        when(callingType) {
            TYPE_VOICE_CALLING -> ToastUtils.showToast("正在进行语音通话")
            TYPE_VIDEO_CALLING -> ToastUtils.showToast("正在进行视频通话")
            TYPE_CONFERENCE -> ToastUtils.showToast("正在进行视频会议")
            TYPE_WHITE_BOARD -> ToastUtils.showToast("正在进行白板会议")
            else -> {
                callingType = TYPE_WHITE_BOARD
                // No intent flags are added, so the activity starts in the caller's task.
                val intent = Intent(context, RemoteWhiteBoardActivity::class.java)

                // The id and password come from the message attributes. A null message, or a
                // message lacking either attribute, leaves both extras out, because the check
                // needs both values to be non-null.
                val conferenceId = message?.getStringAttribute("conference_id", null)
                val conferencePassword = message?.getStringAttribute("conference_passwd", null)
                if (conferenceId != null && conferencePassword != null) {
                    intent.putExtra("conference_id", conferenceId)
                    intent.putExtra("conference_passwd", conferencePassword)
                }
                intent.putExtra("CONVERSATION_ID", toChatUsername)
                intent.putExtra("CONFERENCE_CREATE", isCreate)
                intent.putExtra("MESSAGE", message)
                // Sends a boolean, true only when chatType equals EaseConstant.CHATTYPE_GROUP, not
                // the raw chatType value.
                intent.putExtra("conference_is_chatgroup", chatType == EaseConstant.CHATTYPE_GROUP)
                context.startActivity(intent)
            }
        }
    }

    /**
     * This is the only way back to TYPE_NONE. Until it is called, every start method treats a
     * session as still running.
     */
    fun exitCalling() {
        callingType = TYPE_NONE
    }

    /**
     * Only posts a CallingEvent on the default EventBus and does not change callingType. The
     * session stays recorded until exitCalling runs.
     */
    fun exitForceCalling() {
        EventBus.getDefault().post(CallingEvent())
    }

    /**
     * True for any of the four session kinds, and false only for TYPE_NONE.
     */
    fun isCalling(): Boolean {
        return callingType != TYPE_NONE
    }
}
