/*
 * Shows the user's collected items of one type as a paged, pull-to-refresh list and lets them
 * open, preview, forward, re-remark or delete each entry. Pages are requested from the presenter
 * with the current page number and type. Results come back through getCollectList, which appends
 * them to collectList, the list the adapter draws. Taps open a detail screen for a result or
 * preview an image file. The detail screen's result code is applied to the entry remembered in
 * positionDetails. Long presses open a menu whose remark and delete actions change the list at
 * once and write to the DAO on a background thread.
 */
package com.bravevik.qxt.ui.mine.collect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.previewlibrary.GPreviewBuilder
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.PictureInfo
import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.beans.entity.typecollect.CollectAudio
import com.bravevik.qxt.beans.entity.typecollect.CollectFile
import com.bravevik.qxt.beans.entity.typecollect.CollectImg
import com.bravevik.qxt.beans.entity.typecollect.CollectTxt
import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity
import com.bravevik.qxt.ui.chat.chatselect.action.RepostMessageAction
import com.bravevik.qxt.ui.dynamic.SpacesItemDecoration
import com.bravevik.qxt.ui.mine.collect.details.CollectDetailsActiivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.DensityUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.dialog.ContextMenuDialog
import com.bravevik.qxt.view.dialog.MultiLineInputDialog
import com.bravevik.qxt.dao.DaoManager

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class MineCollectTypeActiivity : MVPBaseActivity<MineCollectConstract.View, MineCollectPresenter>(), MineCollectConstract.View, PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked, RecyclerViewClickHelper.OnRecyclerViewItemLongClicked {

    /**
     * Read from the "collect_type" intent extra, with 0 when absent, and passed unchanged with
     * every page request.
     */
    var type: Int = 0
    lateinit var pushHelper: PushToRefreshHelper
    /**
     * Shared with the adapter, which gets this same instance, so every change is made in place and
     * followed by notifyDataSetChanged; click positions index straight into it.
     */
    var collectList: ArrayList<CollectEntity> = ArrayList()
    /**
     * Lazy, so the adapter is built on first use in onCreate; getContext()!! throws if no context
     * is available then.
     */
    val mineCollectAdapter: MineCollectAdapter by lazy {
        MineCollectAdapter(getContext()!!, collectList)
    }
    /**
     * The long-press callback compares the chosen string with these labels, so the menu entries
     * and the when branches must use the same values.
     */
    val ITEM_FORWARD: String = "转发"
    val ITEM_REMARK: String = "备注"
    val ITEM_DELETE: String = "删除"

    /**
     * Starts at 1; a head refresh resets it to 1 and a foot refresh increments it before each
     * request.
     */
    var currentPage: Int = 1

    /**
     * Request code for the detail screen; the two result codes below are the only ones
     * onActivityResult acts on.
     */
    var KEY_REQUEST: Int = 16
    var KEY_RESULT_DELETE: Int = 32
    var KEY_RESULT_REMARK: Int = 48

    /**
     * Stays null until the first tap, so a result arriving before any tap would make the !! reads
     * in onActivityResult throw.
     */
    var positionDetails: Int? = null  // 点击的条目

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_collect_type)

        findViewById<ImageView>(R.id.iv_more).setImageDrawable(null)
        val tvTitle: TextView = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = intent.getStringExtra("TITLE")

        type = intent.getIntExtra("collect_type", 0)

        // The first page is requested before the RecyclerView is set up; whenever the results
        // arrive, getCollectList appends them and notifies the lazily built adapter.
        mPresenter.getList(1, type)

        // 初始化列表
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCollectList).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rvCollectList)
                .addItemDecoration(SpacesItemDecoration(DensityUtil.dp2px(this, 10f)))
        findViewById<RecyclerView>(R.id.rvCollectList).adapter = mineCollectAdapter
        // Passing this as the listener routes pull-down to onHeadRefreshed and pull-up to
        // onFootRefreshed.
        pushHelper = PushToRefreshHelper(findViewById(R.id.ptCollect), refreshHead = true, listener = this)

        // Registers this activity for both tap and long-press callbacks on the list.
        RecyclerViewClickHelper(this, findViewById(R.id.rvCollectList)
                , 0, this, this, false)
    }

    @OnClick(R.id.iv_back)
    fun onBackClicked() {
        finish()
    }

    /**
     * Item点击
     */
    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        positionDetails = position
        // Type 3 entries go through openFile; every other type opens the detail screen directly.
        when (collectList[position].type) {
            3 -> openFile(collectList[position])
            else -> openDetails(collectList[position])
        }
    }

    /**
     * 打开详情页面
     */
    fun openDetails(collectEntity: CollectEntity) {
        val bundle = Bundle()
        // The whole entity travels as JSON under the "collect" key of the bundle.
        bundle.putString("collect", Gson().toJson(collectEntity))
        JumperUtils.jumpToForResult(this, CollectDetailsActiivity::class.java, KEY_REQUEST, bundle)
    }

    /**
     * 打开文件
     */
    fun openFile(collectEntity: CollectEntity) {
        // Parses typeContentJson as a CollectFile; localUrl!! below throws if the parsed file has
        // no local path.
        val collectFile: CollectFile = Gson().fromJson(collectEntity.typeContentJson, CollectFile::class.java)

        // The suffix test ignores case, so "A.JPG" opens the previewer, while ".jpeg" or any other
        // suffix falls through to the detail screen.
        if (collectFile.localUrl!!.toLowerCase().endsWith(".png")
                || collectFile.localUrl!!.toLowerCase().endsWith(".jpg")) {  // 如果是图片
            var infoList: ArrayList<PictureInfo> = ArrayList()
            infoList.add(PictureInfo(collectFile.localUrl))
            GPreviewBuilder
                    .from(getContext() as Activity)
                    .setSingleFling(true)//是否支持图片滑动返回
                    .setData(infoList)
                    .setCurrentIndex(0)
                    .setType(GPreviewBuilder.IndicatorType.Dot)//指示器类型
                    .start()
        } else {
            openDetails(collectEntity)
        }
    }

    /**
     * 信息列表item长按监听
     */
    override fun onItemLongClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // Negative positions are ignored, so no menu opens for them.
        if (position < 0)
            return

        val entity: CollectEntity = collectList[position]
        ContextMenuDialog(
                getContext()!!,
                itemView,
                listOf(
                        ITEM_FORWARD,
                        ITEM_REMARK,
                        ITEM_DELETE
                )
        ) {
            when (it) {
                ITEM_FORWARD -> forward(collectList[position])
                ITEM_REMARK -> updeteRemark(position)
                ITEM_DELETE -> {
                    // The entry leaves the list at once and the DAO delete runs afterwards on its
                    // own thread; removed.id!! throws inside that thread if the entity has no id.
                    val removed = collectList.removeAt(position)
                    Thread {
                        DaoManager.getInstance().collectDao()
                                .deleteCollectById(removed.id!!)
                    }.start()
                    mineCollectAdapter.notifyDataSetChanged()
                }
            }
        }.show()
    }

    /**
     * 转发
     */
    fun forward(collectEntity: CollectEntity) {
        val intent: Intent = Intent(context, ChatSelectActivity::class.java)
        var message: EMMessage? = null
        // Types 1, 2 and 4 build a message and attach it as the "ACTION" extra; type 3 and any
        // unlisted type attach nothing, but the chat chooser still opens with the title.
        when (collectEntity.type) {
            1 -> {
                val collectImage: CollectImg = Gson().fromJson(collectEntity.typeContentJson, CollectImg::class.java)
                message = EMMessage.createImageSendMessage(collectImage.localUrl,
                        false, collectEntity.fromName)
                intent.putExtra("ACTION", RepostMessageAction(message))
            }
            2 -> {
                val voice: CollectAudio = Gson().fromJson(collectEntity.typeContentJson, CollectAudio::class.java)
                val localUrl = voice.localUrl
                // duration!! throws if the stored voice entry has no duration.
                val duration: Int = voice.duration!!
                message = EMMessage.createVoiceSendMessage(localUrl, duration, collectEntity.fromName)
                intent.putExtra("ACTION", RepostMessageAction(message))
            }
            3 -> {  // 文件不转发
            }
            4 -> {
                val collectTxt: CollectTxt = Gson().fromJson(collectEntity.typeContentJson, CollectTxt::class.java)
                val content = collectTxt.content
                message = EMMessage.createTxtSendMessage(content, collectEntity.fromName)
                intent.putExtra("ACTION", RepostMessageAction(message))
            }
        }
        intent.putExtra("TITLE", "转发")
        startActivity(intent)
    }

    /**
     * 修改备注
     */
    fun updeteRemark(positon: Int) {
        // The dialog starts with the entry's current remark, and its EditText is wrapped in
        // StringInputFormater with 12.
        MultiLineInputDialog(this, collectList[positon].remark, "修改备注",
                { editText: EditText ->
                    StringInputFormater(editText, 12)
                },
                onConfirm@{ it: String? ->
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showToast("备注不能为空")
                        return@onConfirm
                    }
                    // The id is read on the UI thread, and the list is updated without waiting for
                    // the background DAO write to finish.
                    val id = collectList[positon].id!!
                    Thread {
                        DaoManager.getInstance().collectDao()
                                .updateRemark(id, it!!)
                    }.start()
                    collectList[positon].remark = it
                    mineCollectAdapter.notifyDataSetChanged()
                }
        ).show()
    }

    override fun getCollectList(list: MutableList<CollectEntity>) {
        Log.i("getCollectList", list.size.toString() + "-----------------------------------------------------")
        // Appends rather than replaces; a head refresh clears the list beforehand, so page 1 is
        // not duplicated.
        collectList.addAll(list)
        mineCollectAdapter.notifyDataSetChanged()
        // Ends the refresh animation after each delivered batch.
        pushHelper.release()
    }

    override fun onHeadRefreshed() {
        currentPage = 1
        // Clearing before the request makes the fresh page 1 the only content; the empty list is
        // shown until it arrives.
        collectList.clear()
        mineCollectAdapter.notifyDataSetChanged()
        mPresenter.getList(currentPage, type)
    }

    override fun onFootRefreshed() {
        // For example, after page 1 is shown, a pull-up sets currentPage to 2 and the result is
        // appended below the existing entries.
        currentPage++
        mPresenter.getList(currentPage, type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked; only the result code decides the action, and it applies to
        // the entry at the remembered tap position.
        if (resultCode == KEY_RESULT_DELETE) {  // 删除
            collectList.removeAt(positionDetails!!)
            mineCollectAdapter.notifyDataSetChanged()
        } else if (resultCode == KEY_RESULT_REMARK) {
            // Copies the "remark_content" extra; the remark becomes null if no data intent came
            // back.
            collectList[positionDetails!!].remark = data?.getStringExtra("remark_content")
            mineCollectAdapter.notifyDataSetChanged()
        }
    }
}
