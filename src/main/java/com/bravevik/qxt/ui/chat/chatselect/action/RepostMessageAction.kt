/*
 * Forwards one message to each selected conversation. For each one it builds a new outgoing
 * message of the same type, copies the SELFDEF_MSG attribute, picks group or single chat from the
 * local conversation, and sends it. The message is not written to the Parcel: the message
 * constructor stores it in a per-thread slot, and only the Parcel constructor copies it into the
 * field. An image that is not on disk is downloaded first, behind a progress dialog, before
 * forwarding.
 */
package com.bravevik.qxt.ui.chat.chatselect.action

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVideoMessageBody
import com.bravevik.qxt.exhx.ExEMImageDownloader
import com.bravevik.qxt.exhx.FileUploadHelper
import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.ProgressDialog

import java.io.File

// 转发消息操作
class RepostMessageAction() : ChatSelectAction() {
    /**
     * Set only by the Parcel constructor. While it is null, doAction does nothing and never calls
     * the callback.
     */
    private var message: EMMessage? = null

    companion object CREATOR : Parcelable.Creator<RepostMessageAction> {
        override fun createFromParcel(parcel: Parcel): RepostMessageAction {
            return RepostMessageAction(parcel)
        }

        override fun newArray(size: Int): Array<RepostMessageAction?> {
            return arrayOfNulls(size)
        }

        // 消息不写入Parcel, 通过ThreadLocal在构造与反序列化之间传递
        private val msgLocal: ThreadLocal<EMMessage> = ThreadLocal()
    }

    /**
     * Leaves this instance's own message field null; only later Parcel-built instances on this
     * thread pick the message up.
     */
    constructor(message: EMMessage) : this() {
        msgLocal.set(message)
    }

    /**
     * Takes whatever message was last stored on this thread; the parcel contents are ignored.
     */
    constructor(parcel: Parcel) : this() {
        message = msgLocal.get()
    }

    /**
     * A null message or type, or a type outside the four branches, skips every branch, so the
     * callback is never invoked.
     */
    override fun doAction(activity: ChatSelectActivity, conversationIds: List<String>, callback: (success: Boolean) -> Unit) {
        message?.type?.run {
            when (this) {
                EMMessage.Type.IMAGE -> {
                    // 若图片未下载下来, 则先下载
                    val vb = message!!.body as EMImageMessageBody
                    // A null localUrl becomes an empty path, which never exists, so the download
                    // branch runs.
                    if (!File(vb.localUrl ?: "").exists()) {
                        val mDialog = ProgressDialog(activity, "正在下载图片")
                        mDialog.show()
                        ExEMImageDownloader.downloadImage(message!!.msgId, object : ExEMImageDownloader.Receiver {
                            // The downloaded path is not passed on; repostMessage reads localUrl
                            // from the message body again.
                            override fun onSuccess(msgId: String, path: String) {
                                mDialog.cancel()
                                repostMessage(conversationIds, callback)
                            }

                            override fun onError(msgId: String, code: Int, errorMsg: String?) {
                                mDialog.cancel()
                                ToastUtils.showToast("图片下载失败: $errorMsg")
                                callback(false)
                            }

                            override fun onProgress(msgId: String, progress: Int, status: String?) {

                            }
                        })
                    } else {
                        repostMessage(conversationIds, callback)
                    }

                }
                EMMessage.Type.VIDEO -> {
                    repostMessage(conversationIds, callback)
                }
                EMMessage.Type.TXT -> {
                    repostMessage(conversationIds, callback)
                }
                EMMessage.Type.FILE -> {
                    repostMessage(conversationIds, callback)
                }
            }
        }
    }

    /**
     * Failures toast and call callback(false) once per failing conversation. With three
     * conversations and no image path, callback(false) fires three times and the success toast is
     * skipped.
     */
    private fun repostMessage(conversationIds: List<String>, callback: (success: Boolean) -> Unit) {
        Log.i("RepostDebug", "messageList---------")
        if (message == null) {
            ToastUtils.showToast("消息不能为空")
            callback(true)
            return
        }
        // Becomes true after any failure; success is reported only if no conversation failed.
        var flag = false
        for (conversationId in conversationIds) {
            var newMessage: EMMessage? = null
            when (message!!.type) {
                EMMessage.Type.TXT -> {// 文本消息
                    val body = message!!.body as EMTextMessageBody
                    newMessage = EMMessage.createTxtSendMessage(body.message, conversationId)
                }
                EMMessage.Type.IMAGE -> {// 图片消息
                    val vb = message!!.body as EMImageMessageBody
                    var imgPth : String? = vb.localUrl
                    if (imgPth == null) {
                        ToastUtils.showToast("图片不存在")
                        callback(false)
                        flag = true
                        continue
                    }
                    val file = File(imgPth)
                    if (!file.exists()) {
                        // 获取缩略图
                        imgPth = vb.thumbnailLocalPath()
                    }
                    newMessage = EMMessage.createImageSendMessage(imgPth, false, conversationId)
                }
                EMMessage.Type.FILE -> {// 文件消息
                    val vb = message!!.body as EMFileMessageBody
                    val fileUrl = vb.localUrl
                    if (fileUrl == null || !File(fileUrl).exists()) {
                        ToastUtils.showToast("文件不存在")
                        callback(false)
                        flag = true
                        continue
                    }
                    newMessage = EMMessage.createFileSendMessage(fileUrl, conversationId)
                }
                EMMessage.Type.VIDEO -> {// 视频消息
                    val vb = message!!.body as EMVideoMessageBody
                    // Video paths are passed on without an existence check.
                    newMessage = EMMessage.createVideoSendMessage(vb.localUrl, vb.localThumb, vb.duration, conversationId)
                }
            }
            if (null != newMessage) {
                // Copies the integer attribute, using -1 when it is absent; a value of 7 also
                // copies the CONTENT_FILE JSON built by FileUploadHelper.
                newMessage.setAttribute("SELFDEF_MSG", message!!.getIntAttribute("SELFDEF_MSG", -1))
                if (message!!.getIntAttribute("SELFDEF_MSG", -1) == 7) {
                    val json = Gson().toJson(FileUploadHelper.getFileCotent(message!!))
                    newMessage!!.setAttribute("CONTENT_FILE", json!!)
                }
                //判断当前是单聊还是群聊
                val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
                // Group conversations send as GroupChat; every other conversation type sends as
                // Chat.
                newMessage!!.chatType = if (conversation.type == EMConversation.EMConversationType.GroupChat) EMMessage.ChatType.GroupChat else EMMessage.ChatType.Chat
                // No send callback is attached, so the success reported below means only that
                // every send was issued.
                EMClient.getInstance().chatManager().sendMessage(newMessage)
                Log.i("RepostDebug", "for---------")
            } else {
                // Reached only for a type with no branch above; it sets the failure flag without
                // calling the callback.
                flag = true
            }
        }
        if (!flag) {
            ToastUtils.showToast("发送成功")
            callback(true)
        }
    }
}
