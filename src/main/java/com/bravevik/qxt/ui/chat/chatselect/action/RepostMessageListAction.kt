/*
 * Forwards a list of chat messages to the conversations picked on the chat selection screen, as a
 * parcelable chat-select action. The list constructor parks the messages in the companion's
 * thread-local, and the parcel constructor, reached through CREATOR, copies them into messageList,
 * so the parcel has to be read on the thread that built the action. doAction walks the list and
 * downloads an image first when its local file is gone. Each message then goes to repostMessage,
 * which builds a fresh send message per target conversation, copies custom attributes, sends it
 * and reports through the callback.
 */
package com.bravevik.qxt.ui.chat.chatselect.action

import android.annotation.SuppressLint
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

@SuppressLint("ParcelCreator")
class RepostMessageListAction() : ChatSelectAction() {

    /**
     * Filled only by the parcel constructor; while it is null or empty, doAction does nothing.
     */
    private var messageList: List<EMMessage>? = null

    /**
     * Stores the list in the thread-local, not in messageList, so this instance keeps no messages
     * of its own.
     */
    constructor(message: List<EMMessage>) : this() {
        msgLocal.set(message)
    }

    constructor(parcel: Parcel) : this() {
        messageList = msgLocal.get()
    }

    /**
     * The callback can fire several times, once for each repostMessage result and once for each
     * failure; for example, three messages to one conversation can give three true results.
     */
    override fun doAction(activity: ChatSelectActivity, conversationIds: List<String>, callback: (Boolean) -> Unit) {
        if (messageList != null && messageList?.size != 0) {
            messageList?.forEach { message ->
                when (message.type) {
                    EMMessage.Type.IMAGE -> {
                        val body = message.body as EMImageMessageBody
                        val path = body.localUrl
                        val file = File(path ?: "")
                        // A null local path becomes an empty path, which never exists, so that
                        // image is downloaded too. Its repost then runs from the download callback
                        // and may finish after later messages in the list.
                        if (!file.exists()) {
                            val dialog = ProgressDialog(activity, "正在下载图片").apply { show() }
                            ExEMImageDownloader.downloadImage(message.msgId, object : ExEMImageDownloader.Receiver {
                                override fun onError(msgId: String, error: Int, msg: String?) {
                                    dialog.cancel()
                                    ToastUtils.showToast("图片下载失败${": $msg"}")
                                    callback(false)
                                }

                                override fun onSuccess(msgId: String, path: String) {
                                    dialog.cancel()
                                    repostMessage(message, conversationIds, callback)
                                }

                                override fun onProgress(msgId: String, progress: Int, status: String?) {

                                }
                            })
                            // Skips the direct repost below for this message only; the loop
                            // carries on with the next message while the download is still
                            // running.
                            return@forEach
                        }
                        repostMessage(message, conversationIds, callback)
                    }
                    EMMessage.Type.TXT -> {
                        repostMessage(message, conversationIds, callback)
                    }
                    EMMessage.Type.VIDEO -> {
                        repostMessage(message, conversationIds, callback)
                    }
                    EMMessage.Type.FILE -> {
                        repostMessage(message, conversationIds, callback)
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Besides holding the thread-local, the companion is the Parcelable creator; createFromParcel
     * reads nothing from the parcel and takes the messages from msgLocal instead.
     */
    companion object CREATOR : Parcelable.Creator<RepostMessageListAction> {
        // Hands the message list to the instance created from a parcel on the same thread
        private val msgLocal = ThreadLocal<List<EMMessage>>()

        override fun createFromParcel(parcel: Parcel): RepostMessageListAction {
            return RepostMessageListAction(parcel)
        }

        override fun newArray(size: Int): Array<RepostMessageListAction?> {
            return arrayOfNulls(size)
        }
    }

    private fun repostMessage(message: EMMessage, conversationIds: List<String>, callback: (Boolean) -> Unit) {
        Log.i("xuad", "messageList---------" + messageList?.size.toString())
        if (messageList != null && messageList?.size != 0) {
            // Becomes true when any conversation got no message. The success toast and the true
            // callback are then skipped, though copies already sent to earlier conversations stay
            // sent.
            var isEmpty = false
            conversationIds.forEach { conversationId ->
                val msg: EMMessage? = when (message.type) {
                    EMMessage.Type.TXT -> {
                        EMMessage.createTxtSendMessage((message.body as EMTextMessageBody).message, conversationId)
                    }
                    EMMessage.Type.IMAGE -> {
                        // When the full image file is missing, the thumbnail path is sent instead,
                        // and the image is never sent as original.
                        var path: String? = (message.body as EMImageMessageBody).localUrl
                        if (path == null) {
                            ToastUtils.showToast("图片不存在")
                            callback(false)
                            null
                        } else {
                            if (!File(path).exists()) {
                                path = (message.body as EMImageMessageBody).thumbnailLocalPath()
                            }
                            EMMessage.createImageSendMessage(path, false, conversationId)
                        }
                    }
                    EMMessage.Type.FILE -> {
                        val res = (message.body as EMFileMessageBody).localUrl
                        // A file needs a non-null path and an existing file, or each conversation
                        // shows a toast and calls callback(false); with two targets, that makes
                        // two false calls.
                        if (res == null) {
                            ToastUtils.showToast("文件不存在")
                            callback(false)
                            null
                        } else {
                            if (File(res).exists())
                                EMMessage.createFileSendMessage(res, conversationId)
                            else {
                                ToastUtils.showToast("文件不存在")
                                callback(false)
                                null
                            }
                        }
                    }
                    EMMessage.Type.VIDEO -> {
                        val body = message.body as EMVideoMessageBody
                        EMMessage.createVideoSendMessage(body.localUrl, body.localThumb, body.duration, conversationId)
                    }
                    else -> {
                        null
                    }
                }
                if (msg != null) {
                    // Copies the custom message kind to the new message, using -1 when the source
                    // has none.
                    msg.setAttribute("SELFDEF_MSG", message.getIntAttribute("SELFDEF_MSG", -1))
                    // Kind 7 also carries the result of FileUploadHelper.getFileCotent, turned
                    // into JSON by Gson and stored under CONTENT_FILE.
                    if (message.getIntAttribute("SELFDEF_MSG", -1) == 7) {
                        val json = FileUploadHelper.getFileCotent(message)
                        val gson = Gson()
                        val contentFile = gson.toJson(json)!!
                        msg.setAttribute("CONTENT_FILE", contentFile)
                    }
                    val conversation = EMClient.getInstance().chatManager().getConversation(conversationId)
                    // Group conversations get the group chat type, and every other conversation
                    // type is sent as a one-to-one chat.
                    msg.chatType = if (conversation.type == EMConversation.EMConversationType.GroupChat)
                        EMMessage.ChatType.GroupChat
                    else
                        EMMessage.ChatType.Chat
                    EMClient.getInstance().chatManager().sendMessage(msg)
                    Log.i("xuad", "for---------")
                } else
                    isEmpty = true
            }
            if (!isEmpty) {
                ToastUtils.showToast("发送成功")
                callback(true)
            }
        } else {
            // An empty or null list shows a toast but still reports true to the callback.
            ToastUtils.showToast("消息不能为空")
            callback(true)
        }
    }
}
