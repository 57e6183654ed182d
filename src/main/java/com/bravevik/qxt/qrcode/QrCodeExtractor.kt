/*
 * A headless fragment that runs one QR flow and then removes itself. A caller either starts a
 * camera scan or passes a string it has already read. The fragment then attaches itself to the
 * given activity or parent fragment, and onCreate starts the scan or hands the string to the
 * presenter. Name-card codes open the user's details. Chat-group codes go through a membership
 * check, a join if needed, a group load, and then open the chat. Each final step and each failure
 * callback calls release, which detaches the fragment.
 */
package com.bravevik.qxt.qrcode

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.IsUserInGroup
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.models.QrCodeModel
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.utils.ToastUtils

class QrCodeExtractor : MVPBaseFragment<QrCodeConstract.View, QrCodePresenter>(), QrCodeConstract.View {
    private val REQ_QRCODE_SCAN = 1
    /**
     * Set by startScan before attaching; onCreate reads it to open the camera instead of
     * extracting codestr.
     */
    private var codescan = false
    /**
     * Code text to extract; once it is non-null, checkCodeStr treats this instance as already
     * used.
     */
    private var codestr: String? = null
    private lateinit var qrcodeModel: QrCodeModel
    /**
     * Per group id, whether the user was a member before this flow; onChatGroupLoad treats false
     * as a fresh join.
     */
    private val groupRolesMap = mutableMapOf<Int, Boolean>()

    fun startScan(fragment: Fragment) {
        // Only flags the scan; the camera opens in onCreate once the attach transaction runs.
        codescan = true
        register(fragment)
    }

    fun startScan(activity: AppCompatActivity) {
        codescan = true
        register(activity)
    }

    fun extract(fragment: Fragment, codestr: String?) {
        // Validates first, so a second call on the same instance throws, and an empty string shows
        // a toast and attaches nothing.
        if (!checkCodeStr(codestr)) {
            return
        }
        this.codestr = codestr
        register(fragment)
    }

    fun extract(activity: AppCompatActivity, codestr: String?) {
        if (!checkCodeStr(codestr)) {
            return
        }
        this.codestr = codestr
        register(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the unregister in onDestroy, so events stop once release removes the
        // fragment.
        if (!EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.register(this)
        }

        // Runs after the attach commits: a scan takes precedence over codestr, and if neither is
        // set nothing starts.
        if (codescan) {
            val it = Intent(activity, CaptureActivity::class.java)
            startActivityForResult(it, REQ_QRCODE_SCAN)
        } else if (this.codestr != null) {
            mPresenter.extract(this.codestr!!)
        }
    }

    override fun onDestroy() {
        if (EventManager.eventBus.isRegistered(this)) {
            EventManager.eventBus.unregister(this)
        }

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result_type 1 counts as success; a null intent or any other result_type yields
        // null, which releases the fragment.
        if (requestCode == REQ_QRCODE_SCAN) {
            // result_type 1 表示扫码成功
            var codestr = data
                    ?.takeIf { it.getIntExtra("result_type", 0) == 1 }
                    ?.getStringExtra("result_string")
            if (TextUtils.isEmpty(codestr)) {
                release()
            } else {
                this.codestr = codestr
                mPresenter.extract(this.codestr!!)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onQrcodeExtracted(qrcode: QrCodeBase) {
        // A null timeout never expires; e.g. timeout 1000 with current time 1001 ms is expired and
        // ends the flow.
        if (qrcode.timeout != null && System.currentTimeMillis() > qrcode.timeout!!) {
            ToastUtils.showToast("二维码已失效")
            release()
            return
        }

        // The casts rely on the model building the subclass that matches scene; any other scene
        // takes no branch, so there is no callback and no release.
        when (qrcode.scene) {
            QrCodeBase.SCENE_NAMECARD -> {
                jumpToUserDetailsActivity((qrcode as QrCodeNameCard).userId)
                release()
            }
            QrCodeBase.SCENE_CHATGROUP -> {
                // The group flow continues asynchronously, so release waits for a later callback.
                mPresenter.getIsUserInChatGroup((qrcode as QrCodeChatGroup).groupId)
            }
        }
    }

    override fun onIsUserInChatGroup(isUserInGroup: IsUserInGroup) {
        // Stored before branching so onChatGroupLoad can tell a new join from an existing
        // membership.
        groupRolesMap[isUserInGroup.groupId] = isUserInGroup.isInChatGroup
        if (isUserInGroup.isInChatGroup) {
            mPresenter.loadChatGroup(isUserInGroup.groupId)
        } else {
            mPresenter.addToChatGroup(isUserInGroup.groupId)
        }
    }

    override fun onIsUserInChatGroupFailed(msg: String?) {
        ToastUtils.showToast("扫码失败 ${msg}")
        release()
    }

    override fun onQrcodeExtractedFailed(msg: String?) {
        ToastUtils.showToast("扫码失败 ${msg}")
        release()
    }

    override fun onChatGroupAddSuccess(groupId: Int) {
        // After a join the entry in groupRolesMap is still false, so the load that follows sends
        // the join notice.
        mPresenter.loadChatGroup(groupId)
    }

    override fun onChatGroupAddFailed(msg: String?) {
        ToastUtils.showToast("加群失败 ${msg}")
        release()
    }

    override fun onChatGroupLoad(group: ChatGroup) {
        // A missing entry is null, not false, so it is treated as already joined.
        if (groupRolesMap[group.id] == false) {
            ToastUtils.showToast("加群成功")

            // A null token or nickname puts the text "null" into the message template.
            val username = ApiManager.token?.additionalInformation?.nickName
            val joinMsg = EMMessage.createTxtSendMessage("$username 通过扫码加入该群", group.imGroupId)
            joinMsg.setAttribute("SELFDEF_MSG", 6)
            // Set before sending, so the message goes to the group conversation named by
            // imGroupId.
            joinMsg.chatType = EMMessage.ChatType.GroupChat
            EMClient.getInstance().chatManager().sendMessage(joinMsg)
        } else {
            ToastUtils.showToast("您已加入该群聊")
        }
        // Navigation comes before release; jumpToChatGroupActivity itself does nothing once the
        // fragment is detached.
        jumpToChatGroupActivity(group)
        release()
    }

    override fun onChatGroupLoadFailed(msg: String?) {
        ToastUtils.showToast("加群成功，获取群信息失败")
        release()
    }

    override fun onApiException() {
        release()
    }

    private fun jumpToChatGroupActivity(group: ChatGroup) {
        // Skipped when detached, because starting an activity needs an attached host and context.
        if (!isAdded) {
            return
        }

        val intent = Intent(context, ExEMChatActivity::class.java)
        intent.putExtra("group_id", group.id)
        intent.putExtra("chat_type", 2)
        intent.putExtra("ex_user_id", group.imGroupId)
        startActivity(intent)
    }

    private fun jumpToUserDetailsActivity(friendId: Int) {
        if (!isAdded) {
            return
        }
        val intent = Intent(context, FriendsDetailsActivity::class.java)
        intent.putExtra("FRIEND_USERID", friendId)
        startActivity(intent)
    }

    private fun checkCodeStr(codestr: String?): Boolean {
        // Either flag means this instance has already started a flow; each extractor handles
        // exactly one code.
        if (this.codestr != null || codescan) {
            throw IllegalStateException("extract fun can only be invoke 1 time")
        }

        if (TextUtils.isEmpty(codestr)) {
            ToastUtils.showToast("扫码失败")
            return false
        }
        return true
    }

    private fun register(activity: AppCompatActivity) {
        activity.supportFragmentManager.beginTransaction()
                .apply {
                    // The tag includes hashCode, so several extractors can be added to the same
                    // manager at once.
                    add(this@QrCodeExtractor, "qrcode_${this@QrCodeExtractor.hashCode()}")
                    // Allowing state loss lets the attach go through even after the host has saved
                    // its state; onCreate runs when the transaction executes.
                    commitAllowingStateLoss()
                }
    }

    private fun register(fragment: Fragment) {
        fragment.childFragmentManager.beginTransaction()
                .apply {
                    add(this@QrCodeExtractor, "qrcode_${this@QrCodeExtractor.hashCode()}")
                    commitAllowingStateLoss()
                }
    }

    private fun release() {
        // fragmentManager is the manager the fragment was added to, so removal goes back through
        // the same activity or parent fragment and leads to onDestroy.
        fragmentManager!!.beginTransaction()
                .apply {
                    remove(this@QrCodeExtractor)
                    commitAllowingStateLoss()
                }
    }
}
