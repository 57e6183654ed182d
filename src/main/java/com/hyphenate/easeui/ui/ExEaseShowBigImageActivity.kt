package com.hyphenate.easeui.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.easeui.model.EaseImageCache
import com.bravevik.qxt.R
import com.bravevik.qxt.exhx.ExEMImageDownloader
import com.bravevik.qxt.utils.CacheUtil
import com.bravevik.qxt.utils.ToastUtils

/**
 * 查看图片消息的大图（extra "messageId"），本机没有时先下载；“编辑”打开 EditImageActiivity
 */
class ExEaseShowBigImageActivity : AppCompatActivity(), ExEMImageDownloader.Receiver {

    private var msgId: String? = null
    private var path: String? = null
    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ex_ease_show_big_image)
        msgId = intent.getStringExtra("messageId")
        val message = EMClient.getInstance().chatManager().getMessage(msgId)
        if (message == null) {
            ToastUtils.showToast("该消息不存在")
            finish()
            return
        }
        path = (message.body as EMImageMessageBody).localUrl
        findViewById<TextView>(R.id.tvEdit).setOnClickListener { editImage() }
        if (CacheUtil.fileIsExists(path)) showImage() else ExEMImageDownloader.downloadImage(msgId!!, this)
    }

    private fun showImage() {
        bitmap = BitmapFactory.decodeFile(path)
        findViewById<ImageView>(R.id.ivImage).setImageBitmap(bitmap)
    }

    /**
     * EditImageActiivity 从 EaseImageCache 按路径取图
     */
    private fun editImage() {
        val image = bitmap ?: return ToastUtils.showToast("图片未下载完成")
        EaseImageCache.getInstance().put(path, image)
        val intent = Intent(this, EditImageActiivity::class.java)
        intent.putExtra("FILE_PATH", path)
        intent.putExtra("messageId", msgId)
        startActivity(intent)
    }

    override fun onSuccess(msgId: String, path: String) {
        if (!isFinishing) showImage()
    }

    override fun onProgress(msgId: String, progress: Int, status: String?) {
    }

    override fun onError(msgId: String, error: Int, msg: String?) {
        ToastUtils.showToast("图片下载失败")
    }
}
