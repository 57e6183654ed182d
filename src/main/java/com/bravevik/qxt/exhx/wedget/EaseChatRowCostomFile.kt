package com.bravevik.qxt.exhx.wedget

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.chatrow.EaseChatRow
import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.FileUploadHelper
import com.bravevik.qxt.service.DownloadFileService
import com.bravevik.qxt.utils.CacheUtil

/**
 * 文件消息（SELFDEF_MSG 7），CONTENT_FILE 是 MsgFileBody 的 JSON。收到的文件在本机没有时交给
 * DownloadFileService 下载，每条消息只启动一次。
 */
class EaseChatRowCostomFile(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter) :
        EaseChatRow(context, message, position, adapter) {

    companion object {
        // 已经开始下载的消息ID
        private val downloadStarted = HashSet<String>()
    }

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvStatus: TextView

    override fun onInflateView() {
        inflater.inflate(R.layout.ease_row_custom, bubbleLayout, true)
        bubbleLayout.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_file)
        tvTitle = bubbleLayout.findViewById(R.id.tvTitle)
        tvContent = bubbleLayout.findViewById(R.id.tvContent)
        tvStatus = bubbleLayout.findViewById(R.id.tvStatus)
    }

    override fun onSetUpView() {
        val body = FileUploadHelper.getFileCotent(message)
        tvTitle.text = body.fileName
        tvContent.text = body.size ?: ""
        val isLocal = !TextUtils.isEmpty(body.localUrl) && CacheUtil.fileIsExists(body.localUrl!!)
        if (message.direct() == EMMessage.Direct.SEND) {
            tvStatus.text = if (TextUtils.isEmpty(body.fileUrl)) "上传中 ${body.progress ?: "0%"}" else "已发送"
        } else if (isLocal && body.progress == "100%") {
            tvStatus.text = "已下载"
        } else {
            tvStatus.text = "下载中 ${body.progress ?: ""}"
            if (!isLocal && !TextUtils.isEmpty(body.fileUrl) && downloadStarted.add(message.msgId)) {
                context.startService(Intent(context, DownloadFileService::class.java).putExtra("SMS_FILE", message))
            }
        }
    }
}
