/*
 * Hosts a chat screen by placing an ExEaseChatFragment in flChatContainer, configured from intent
 * extras both on creation and on each new intent. The private onCreate(Intent) refuses a chat with
 * the logged-in user and stores group ids in companion fields that outlive the activity. It then
 * copies the extras into fragment arguments and replaces any earlier fragment under the tag
 * "ease_chat". A back press first leaves EaseChatFragment's selection mode before closing the
 * screen.
 */
package com.bravevik.qxt.exhx.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.EaseConstant
import com.hyphenate.easeui.ui.EaseChatFragment
import com.bravevik.qxt.R
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.utils.StatusBarUtils
import com.bravevik.qxt.utils.ToastUtils

class ExEMChatActivity : AppCompatActivity() {

    companion object{
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_HX_USER_ID = "ex_user_id"
        const val EXTRA_HX_NICK_NAME = "nickName"
        const val EXTRA_CHAT_TYPE = "chat_type"
        const val EXTRA_GROUP_ID = "group_id"
        const val EXTRA_IM_GROUP_ID = "im_group_id"

        /**
         * groupId is overwritten on every intent, but imGroupId only when its extra is non-empty,
         * so an earlier value can remain.
         */
        var groupId:Int = -1
        var imGroupId:String? = null
    }
    lateinit var chatFragment: EaseChatFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setDarkFontStatusBar(this)
        setContentView(R.layout.activity_ex_em_chat)

        // Calls the private Intent overload, not the lifecycle method.
        onCreate(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent builds a fresh fragment that replaces the current one.
        onCreate(intent!!)
    }

    private fun onCreate(intent: Intent) {
        chatFragment = ExEaseChatFragment()

        val args = Bundle()

        val client = EMClient.getInstance()
        // If the target id equals the current user, a toast is shown and the activity finishes
        // without adding a fragment.
        if (client.currentUser == intent.getStringExtra(EXTRA_HX_USER_ID)) {
            ToastUtils.showToast("不能向自己发起咨询")
            finish()
            return
        }

        groupId = intent.getIntExtra(EXTRA_GROUP_ID, -1)

        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_IM_GROUP_ID))){
            imGroupId = intent.getStringExtra(EXTRA_IM_GROUP_ID)
        }

        // Argument keys differ from extra keys: ex_user_id becomes userId, and chat_type becomes
        // chatType, which defaults to single chat.
        args.putInt("user_id", intent.getIntExtra(EXTRA_USER_ID, -1))
        args.putString("userId", intent.getStringExtra(EXTRA_HX_USER_ID))
        args.putString("nickName", intent.getStringExtra(EXTRA_HX_NICK_NAME))
        args.putInt("chatType", intent.getIntExtra(EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE))
        args.putInt("group_id", intent.getIntExtra(EXTRA_GROUP_ID, -1))
        chatFragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.flChatContainer, chatFragment, "ease_chat")
        // commit schedules the replace on the main thread rather than running it at once.
        transaction.commit()
    }

    override fun onBackPressed() {
        // In selection mode, back clears the static selection state and posts an Event for
        // ExEaseChatFragment instead of leaving.
        if (EaseChatFragment.isSelect){
            EaseChatFragment.isSelect = false
            EaseChatFragment.selectList.clear()
            EventManager.post(Event(this, ExEaseChatFragment::class.java))
            return
        }
        super.onBackPressed()
    }
}
