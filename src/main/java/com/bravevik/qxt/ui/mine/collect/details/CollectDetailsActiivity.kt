/*
 * Shows one saved collection item, received as JSON, and lets the user open, play, forward,
 * annotate or delete it. onCreate parses the entity, and setViewData shows only the view that
 * matches its type code. The click handlers then reread typeContentJson into the matching type
 * class. Remark edits and deletion write through the DAO on a background thread and report to the
 * caller through setResult.
 */
package com.bravevik.qxt.ui.mine.collect.details

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.core.content.FileProvider

import butterknife.OnClick

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayer
import com.hyphenate.util.DateUtils
import com.hyphenate.util.FileUtils
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.beans.entity.typecollect.CollectAudio
import com.bravevik.qxt.beans.entity.typecollect.CollectFile
import com.bravevik.qxt.beans.entity.typecollect.CollectImg
import com.bravevik.qxt.beans.entity.typecollect.CollectTxt
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.exhx.beans.MsgFileBody
import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity
import com.bravevik.qxt.ui.chat.chatselect.action.RepostMessageAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.ContextMenuDialog
import com.bravevik.qxt.view.dialog.MultiLineInputDialog

import java.io.File
import java.util.Date

import kotlinx.android.synthetic.main.activity_collect_details.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class CollectDetailsActiivity : MVPBaseActivity<CollectDetailsConstract.View,CollectDetailsPresenter>(), CollectDetailsConstract.View {

    val ITEM_FORWARD = "转发"
    val ITEM_REMARK = "备注"
    val ITEM_DELETE = "删除"

    /**
     * Result codes sent to the caller: 32 after a delete, and 48 after a remark change, which also
     * carries the remark_content extra.
     */
    var KEY_RESULT_DELETE = 32
    var KEY_RESULT_REMARK = 48

    lateinit var collectEntity: CollectEntity

    /**
     * Only setViewData assigns this, and only for type 3. Reading it before then throws, and the
     * catch in openFile absorbs that.
     */
    lateinit var collectFile : CollectFile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_details)

        val gson = Gson()
        // The caller must put the entity as a JSON string under the collect extra, and setViewData
        // runs only after it is parsed.
        val ceStr = intent.getStringExtra("collect")
        this.collectEntity = gson.fromJson(ceStr, CollectEntity::class.java)
        setViewData()
    }

    @OnClick(value = [R.id.iv_back])
    fun onBackClicked(){
        finish()
    }

    @OnClick(value = [R.id.iv_more])
    fun more(){
        ContextMenuDialog(context!!, iv_more!!, listOf(ITEM_FORWARD, ITEM_REMARK, ITEM_DELETE)){ text: String->
            when(text){
                ITEM_FORWARD ->{ //转发
                    forward(collectEntity)
                }
                ITEM_REMARK -> { //备注
                    updeteRemark(collectEntity)
                }
                ITEM_DELETE ->{ //删除
                    // The row is deleted on a plain thread, while the result is set and the screen
                    // closes at once without waiting for the delete.
                    Thread(Runnable {
                        DaoManager.getInstance().collectDao().deleteCollectById(this.collectEntity.id!!)
                    }).start()
                    setResult(KEY_RESULT_DELETE)
                    finish()
                }
            }
        }.show()
    }

    @OnClick(value = [R.id.mine_file])
    fun openFile(){
        try{

            // This authority has to match a FileProvider declared for this package; otherwise
            // getUriForFile throws and the catch below swallows it.
            val authority = packageName+".fileprovider"

            val intent =  Intent()
            val file = File(this.collectFile.localUrl)

            // 通过FileProvider创建一个content类型的Uri
            val contentUri = FileProvider.getUriForFile(this, authority, file)

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            val mimeType = FileUtils.getMIMEType(file)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            //文件权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The read grant added above lets the receiving app open this content Uri, which it
            // could not read otherwise.
            intent.setDataAndType(contentUri, mimeType)
            startActivity(intent)
        }
        catch (e: Exception){
            // Failures such as an unset collectFile or no app for the MIME type are only logged,
            // so the tap does nothing.
            e.printStackTrace()
        }
    }

    fun setViewData(){
        // Type codes are 1 image, 2 audio, 3 file and 4 text. Any other value leaves all four
        // content views hidden, and only the source line and remark are filled.
        when(collectEntity.type){
            1 ->{ //图片
                val co = Gson().fromJson(collectEntity.typeContentJson, CollectImg::class.java)
                mine_pic.visibility = View.VISIBLE
                Glide.with(this)
                    .load(co.localUrl)
                    .into(mine_pic)
            }
            // Audio only shows its view here; its JSON is parsed when playAudio runs.
            2 -> //音频
                mine_audio.visibility = View.VISIBLE
            3 ->{//文件
                this.collectFile = Gson().fromJson(collectEntity.typeContentJson, CollectFile::class.java)
                mine_file.visibility = View.VISIBLE
                tv_file_name.text = collectFile.fileName
            }
            4 ->{//文字
                val co = Gson().fromJson(collectEntity.typeContentJson, CollectTxt::class.java)
                mine_text.visibility = View.VISIBLE
                mine_text.text = co.content
            }
        }

        // createTime must be non-null epoch milliseconds, since it is forced with !! and passed to
        // Date.
        tv_name_and_date.text = "来自 ${collectEntity.fromName} - ${DateUtils.getTimestampString(Date(collectEntity.createTime!!))}"

        // The remark row stays hidden when the remark is null or empty.
        if(!TextUtils.isEmpty(collectEntity.remark)){
            tv_remark.visibility = View.VISIBLE
            tv_remark.text = collectEntity.remark
        }
    }

    @OnClick(value = [R.id.mine_audio])
    fun playAudio(){
        val co = Gson().fromJson(collectEntity.typeContentJson, CollectAudio::class.java)
        // The saved file is wrapped in a voice send message so the chat voice player can play it.
        // The duration must be present, or !! throws.
        EaseChatRowVoicePlayer.getInstance(this).play(EMMessage.createVoiceSendMessage(co.localUrl, co.duration!!, collectEntity.fromName), MediaPlayer.OnCompletionListener {
        })
    }

    fun forward(collectEntity: CollectEntity){

        val i = Intent(context, ChatSelectActivity::class.java)

        // Each type becomes a send message wrapped in RepostMessageAction under the ACTION extra.
        // An unknown type opens the chooser with no ACTION extra.
        when(collectEntity.type){
            1 ->{ //图片
                val co = Gson().fromJson(collectEntity.typeContentJson, CollectImg::class.java)
                val message = EMMessage.createImageSendMessage(co.localUrl, false, collectEntity.fromName)
                i.putExtra("ACTION", RepostMessageAction(message))
            }
            2 ->{ //音频
                val co = Gson().fromJson(collectEntity.typeContentJson, CollectAudio::class.java)
                val message = EMMessage.createVoiceSendMessage(co.localUrl, co.duration!!, collectEntity.fromName)
                i.putExtra("ACTION", RepostMessageAction(message))
            }
            3 ->{//文件
                val co = Gson().fromJson(collectEntity.typeContentJson, CollectFile::class.java)
                // A file is forwarded as a text message with placeholder text. The file details
                // travel as MsgFileBody JSON in CONTENT_FILE, and SELFDEF_MSG is set to 7.
                val message = EMMessage.createTxtSendMessage("[文件]", collectEntity.fromName)
                val body = MsgFileBody(co.fileName, co.totalSize, null, co.remoteUrl, co.localUrl)
                message.setAttribute("SELFDEF_MSG", 7)
                message.setAttribute("CONTENT_FILE", Gson().toJson(body))
                i.putExtra("ACTION", RepostMessageAction(message))
            }
            4 ->{//文字
                val co = Gson().fromJson(collectEntity.typeContentJson, CollectTxt::class.java)
                val message = EMMessage.createTxtSendMessage(co.content, collectEntity.fromName)
                i.putExtra("ACTION", RepostMessageAction(message))
            }
        }
        i.putExtra("TITLE","转发")
        startActivity(i)
    }

    fun updeteRemark(collectEntity: CollectEntity){
        // The dialog opens preset with the current remark. Its first lambda applies
        // StringInputFormater with 12 to the EditText, and its second handles the confirmed text.
        MultiLineInputDialog(this, collectEntity.remark,"修改备注",
            { et: EditText ->  StringInputFormater(et,12)},
            { content: String?->
                if(TextUtils.isEmpty(content)){
                    // Empty input is rejected with a toast, and nothing is saved.
                    ToastUtils.showToast("备注不能为空")
                    return@MultiLineInputDialog
                }

                // The database write runs on a background thread, while the entity, the label and
                // the result update at once. The activity stays open, so the result reaches the
                // caller when the user leaves.
                Thread(Runnable {
                    DaoManager.getInstance().collectDao().updateRemark(collectEntity.id!!, content!!)
                }).start()
                collectEntity.remark = content
                tv_remark.text = content
                tv_remark.visibility = View.VISIBLE
                var intent = Intent()
                intent.putExtra("remark_content", tv_remark.text.toString())
                setResult(KEY_RESULT_REMARK, intent)
            }).show()
    }
}
