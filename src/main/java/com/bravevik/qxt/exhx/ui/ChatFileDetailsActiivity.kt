/*
 * Shows one chat file message, passed in as a parcelable EMMessage under the "SMS_FILE" extra, and
 * offers open, forward and collect actions on it. onCreate binds views with ButterKnife, reads the
 * message and parses its file body through FileUploadHelper, so emMessage and msgFileBody must be
 * set before any click handler uses them. Opening hands the local file to an external viewer
 * through a FileProvider content URI. The overflow menu either starts ChatSelectActivity with a
 * repost action or builds a collect record, which is sent as JSON to CollectIntentService once the
 * sender's nickname has loaded.
 */
package com.bravevik.qxt.exhx.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.hyphenate.util.FileUtils
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.beans.entity.typecollect.CollectFile
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.exhx.FileUploadHelper
import com.bravevik.qxt.exhx.beans.MsgFileBody
import com.bravevik.qxt.service.CollectIntentService
import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity
import com.bravevik.qxt.ui.chat.chatselect.action.RepostMessageAction
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.ContextMenuDialog

import java.io.File

class ChatFileDetailsActiivity : AppCompatActivity() {
    lateinit var emMessage:EMMessage
    /**
     * File name, remote URL, local path and size parsed from emMessage; openFile reads localUrl
     * from here.
     */
    lateinit var msgFileBody:MsgFileBody
    /**
     * These labels are both shown in the menu and compared against the dialog's selected value, so
     * editing one changes both display and dispatch.
     */
    val ITEM_FORWARD = "转发"
    val ITEM_COLLECT = "收藏"
    /**
     * Kept so onDestroy can release the bindings; it stays null if bind never ran.
     */
    var viewUnbinder: Unbinder? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatfile_details)
        viewUnbinder = ButterKnife.bind(this)
        try {
            // If the extra is missing or not an EMMessage, the cast throws, the toast runs and the
            // activity finishes, since emMessage and msgFileBody stay uninitialized.
            emMessage = intent.getParcelableExtra("SMS_FILE") as EMMessage
            msgFileBody = FileUploadHelper.getFileCotent(emMessage)
            // setData reads msgFileBody, so it must come after the parse above.
            setData()
        }catch (e:Exception){
            ToastUtils.showToast("该消息不存在")
            finish()
        }
    }
    fun setData(){
            findViewById<TextView>(R.id.tv_file_name).setText(msgFileBody.fileName)
    }

    @OnClick(R.id.iv_back)
    fun onBackClicked() {
        finish()
    }

    /**
     * 打开文件
     */
    @OnClick(R.id.tv_opefile)
    fun openFile() {
        try {
            val packageName=getPackageName()
            // 获得文件的uri，通过FileProvider创建出uri对象
            val intent = Intent()
            var file = File(msgFileBody.localUrl)
            // The authority must match a FileProvider declared as <package>.fileprovider.
            // getUriForFile throws if the file lies outside that provider's configured paths, and
            // the catch turns this into the cannot-open toast.
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            Log.i("appdebug",uri.toString())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)// 设置标记
            intent.action = Intent.ACTION_VIEW// 动作，查看
            // The MIME type lets the system pick a matching viewer; if no app handles it,
            // startActivity throws and the same toast is shown.
            val type = FileUtils.getMIMEType(file)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Gives the receiving app temporary read access to the content URI; without it the
            // viewer cannot read the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, type)// 设置类型
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("无法打开该文件")
        }
    }

    /**
     * 更多
     */
    @OnClick(R.id.iv_more)
    fun more() {
        // The lambda receives the chosen label; any value other than the two labels does nothing.
        ContextMenuDialog(this, findViewById(R.id.iv_more), listOf(ITEM_FORWARD, ITEM_COLLECT)) {

            if (it == ITEM_FORWARD) {
                //转发
                doRepost()
            }else if (it == ITEM_COLLECT) {
                //收藏
                doCollect()
            }


        }.show()
    }

    /**
     * 收藏
     */
    fun doCollect(){
        val chatCollect = CollectEntity()
        // The payload for this record is a CollectFile serialized to JSON in typeContentJson.
        chatCollect.type = 3
        val msgFileBody = FileUploadHelper.getFileCotent(this.emMessage)
        val fileCollect = CollectFile()
        fileCollect.fileName = msgFileBody.fileName
        fileCollect.remoteUrl = msgFileBody.fileUrl
        fileCollect.localUrl = msgFileBody.localUrl
        fileCollect.totalSize = msgFileBody.size
        chatCollect.typeContentJson = Gson().toJson(fileCollect)
        // saveTime is the moment of collecting, while createTime is the original message's send
        // time.
        chatCollect.saveTime = System.currentTimeMillis()
        chatCollect.createTime = this.emMessage.msgTime
        // The service starts only inside the avatar callback, after the sender's nickname is
        // known; if the callback never fires, nothing is collected.
        val loadBuild = Avatar.with(this).loadByImUser(emMessage.from)
        loadBuild.into(object :AvatarLoader.Receiver{
            override fun onAvatarReceived(nickname: String?, headerUrl: String?, userId: Int?, userName: String?, imUser: String?, groupId: Int?, imGroupId: String?) {
                chatCollect.fromName = nickname
                val token = ApiManager.getToken()
                // userId ends up null when there is no token or no additional information.
                chatCollect.userId = token?.additionalInformation?.id
                val intent = Intent( this@ChatFileDetailsActiivity,CollectIntentService::class.java)
                intent.putExtra("collect",Gson().toJson(chatCollect))
                startService(intent)
            }
        })
    }
    private fun doRepost(){
        if (this.emMessage != null){
            val intent = Intent(this, ChatSelectActivity::class.java)
            intent.putExtra("TITLE", "转发")
            // Hands the selection screen its title and a RepostMessageAction wrapping this
            // message.
            intent.putExtra("ACTION", RepostMessageAction(emMessage))
            this.startActivity(intent)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the view bindings made in onCreate.
        viewUnbinder?.unbind()
    }
}
