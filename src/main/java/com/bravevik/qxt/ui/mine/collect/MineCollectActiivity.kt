/*
 * Shows the user's saved collection items in a paged list and lets them search, jump to per-type
 * lists, open details, forward, edit remarks or delete entries. collectList is shared with the
 * adapter. getAlllist asks the presenter for currentPage, and the presenter's reply arrives in
 * getCollectList, which appends it to that list. The refresh helper's head and foot callbacks
 * reset or advance the page before calling getAlllist again. A tap remembers positionDetails and
 * opens the details screen, whose result code onActivityResult applies to that same entry.
 */
package com.bravevik.qxt.ui.mine.collect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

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
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.exhx.beans.MsgFileBody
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

import kotlinx.android.synthetic.main.activity_mine_collect.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class MineCollectActiivity : MVPBaseActivity<MineCollectConstract.View, MineCollectPresenter>(),MineCollectConstract.View
        , PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked, RecyclerViewClickHelper.OnRecyclerViewItemLongClicked{

    // Index of the most recently tapped item. onActivityResult dereferences it with !!, so a
    // details result must come after a tap.
    var positionDetails: Int? = null

    lateinit var pushHelper: PushToRefreshHelper

    // The adapter is built with this very list, so every change here must be followed by
    // notifyDataSetChanged to reach the screen.
    var collectList = ArrayList<CollectEntity>()
    val ITEM_FORWARD = "转发"
    val ITEM_REMARK = "备注"
    val ITEM_DELETE = "删除"
    // Page numbers start at 1. A new search or a head refresh sets this back to 1, and a foot
    // refresh adds one.
    var currentPage = 1

    // The details screen is started with request code 16 (0x10). It answers with 32 (0x20) when
    // the item was deleted and 48 (0x30) when the remark changed.
    var KEY_REQUEST = 0x00010
    var KEY_RESULT_DELETE = 0x00020
    var KEY_RESULT_REMARK = 0x00030


    // Created lazily on first use, after collectList already exists; getContext()!! throws if no
    // context is available at that point.
    internal val mineCollectAdapter: MineCollectAdapter by lazy(
            initializer = fun (): MineCollectAdapter {
                return MineCollectAdapter(getContext()!!, collectList)
            }
    )

    @OnClick(R.id.iv_back)    //返回
    fun onBackClicked() {
        this.finish()
    }


    @OnClick(R.id.iv_more)
    fun showSearch () {
        // A visible empty-state view means nothing was loaded, so the search bar is not opened.
        if (llNullDataView.getVisibility() == View.VISIBLE) {
            ToastUtils.showToast("暂无收藏内容")
            return
        }

        llSearch.visibility = View.VISIBLE
        showKeyboard(etSearch)
    }

    @OnClick(R.id.tvSearch)
    fun search () {

        // Paging restarts and the old entries are cleared before the request, so search results do
        // not append to the previous list.
        currentPage = 1
        collectList.clear()
        mineCollectAdapter.notifyDataSetChanged()
        getAlllist()
        hideKeyboard()
        llSearch.visibility = View.GONE

    }

    // An empty search box loads the plain list; otherwise the typed text is searched. Both use
    // currentPage, so a foot refresh keeps paging in whichever mode the box currently selects.
    fun getAlllist () {
        if (TextUtils.isEmpty(etSearch.text)) {
            Log.i("getAlllist","getList---------------------------")
            mPresenter.getList(currentPage)
        } else {
            mPresenter.getSearchList(etSearch.text.toString(), currentPage)
            Log.i("getAlllist","getSearchList---------------------------")
        }
    }

    @OnClick(R.id.tv_pic, R.id.tv_audio, R.id.tv_file, R.id.tv_chat)
    fun jumpCollectType(view: View ) {
        var bundle = Bundle()
        // The collect_type values 1 to 4 follow the same numbering as the type branches in
        // forward: image, audio, file and chat text.
        when(view.id) {
            R.id.tv_pic -> {
                bundle.putString("TITLE", "图片与视频")
                bundle.putInt("collect_type", 1)
            }
            R.id.tv_audio -> {
                bundle.putString("TITLE", "语音")
                bundle.putInt("collect_type", 2)
            }
            R.id.tv_file -> {
                bundle.putString("TITLE", "文件")
                bundle.putInt("collect_type", 3)
            }
            R.id.tv_chat -> {
                bundle.putString("TITLE", "聊天")
                bundle.putInt("collect_type", 4)
            }
        }
        JumperUtils.jumpTo(this, MineCollectTypeActiivity().javaClass, bundle)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_collect)

        iv_more.setImageDrawable(resources.getDrawable(R.drawable.ic_home_search))

        tv_title.setText("我的收藏")

        // The first page is requested here; its entries arrive later through getCollectList.
        mPresenter.getList(currentPage)

        rvCollectList.layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        rvCollectList.addItemDecoration(SpacesItemDecoration(DensityUtil.dp2px(this, 10f)))
        rvCollectList.adapter = mineCollectAdapter




        // The activity is the listener, so pull gestures call onHeadRefreshed and onFootRefreshed.
        pushHelper = PushToRefreshHelper(ptCollect, true, true, this)


        // Routes taps to onItemClicked and long presses to onItemLongClicked on this activity.
        RecyclerViewClickHelper(this, rvCollectList, 0, this, this, false)

    }


    // The position is stored so that the result returned from the details screen is applied to the
    // same list entry.
    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        positionDetails = position
        positionDetails = position

        if (collectList[position].type == 3) {
            var file = collectList[position]
            openDetails(file)
        } else {
            var collectIpe = collectList[position]
            openDetails(collectIpe)

        }

    }

    // The whole entity is passed as JSON under the "collect" key and started for a result with
    // KEY_REQUEST.
    fun openDetails(collectEntity: CollectEntity) {

        var bundle = Bundle()
        bundle.putString("collect", Gson().toJson(collectEntity))
        JumperUtils.jumpToForResult(this, CollectDetailsActiivity().javaClass, KEY_REQUEST,  bundle)


    }

    // Parses the stored JSON as CollectFile. A local path ending in .png or .jpg, in any letter
    // case, opens a single-image preview at index 0; any other file goes to the details screen.
    // localUrl!! throws when the path is null.
    fun openFile(collectEntity: CollectEntity) {
        val collect = Gson().fromJson(collectEntity.typeContentJson, CollectFile().javaClass)

        if (collect.localUrl!!.toLowerCase().endsWith(".png") || collect.localUrl!!.toLowerCase().endsWith(".jpg") ) {
            Log.i("xuad", collect.localUrl)
            var preInfoList = ArrayList<PictureInfo>()
                preInfoList.add(PictureInfo(collect.localUrl))

            GPreviewBuilder.from(getContext() as Activity)
                    .setSingleFling(true)
                    .setData(preInfoList)
                    .setCurrentIndex(0)
                    .setType(GPreviewBuilder.IndicatorType.Dot)
                    .start()
        } else {
            openDetails(collectEntity)
        }



    }

    override fun onItemLongClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {

       // The check skips presses whose position is negative.
       if (position >= 0) {

           val item = collectList[position]

           var list: List<String>
           // Type 2 (audio) items get only remark and delete; all other types also get forward.
           if (collectList[position].type == 2) {
               list = listOf(ITEM_REMARK, ITEM_DELETE)
           } else {
               list = listOf(ITEM_FORWARD, ITEM_REMARK, ITEM_DELETE)
           }


           ContextMenuDialog(getContext()!!, itemView, list) {
               if (it == ITEM_FORWARD) {
                   forward(collectList[position])
               } else if (it == ITEM_REMARK) {
                   updeteRemark(position)
               } else if (it == ITEM_DELETE) {
                   // The entry is removed from the list and its id captured on the UI thread. The
                   // database row is then deleted on a separate thread, so the list changes at
                   // once, without waiting for the database.
                   val id = collectList.removeAt(position).id!!
                   Thread {
                       DaoManager.getInstance().collectDao().deleteCollectById(id)
                   }.start()
                   mineCollectAdapter.notifyDataSetChanged()
               }
           }.show()
       }
    }


    // Rebuilds a chat message from the stored JSON according to type and hands it to
    // ChatSelectActivity inside a RepostMessageAction. A type outside 1 to 4 leaves no ACTION
    // extra, yet the selection screen still opens.
    fun forward(collectEntity: CollectEntity) {
        val intent =  Intent(getContext(), ChatSelectActivity::class.java)

        var emMessage: EMMessage? = null

        when (collectEntity.type) {
            1 -> {
                val picture = Gson().fromJson(collectEntity.typeContentJson, CollectImg().javaClass)
                emMessage = EMMessage.createImageSendMessage(picture.localUrl, false, collectEntity.fromName)
                intent.putExtra("ACTION", RepostMessageAction(emMessage))
            }
            2 -> {
                val audio = Gson().fromJson(collectEntity.typeContentJson, CollectAudio().javaClass)
                // audio.duration!! throws if the stored JSON has no duration.
                emMessage = EMMessage.createVoiceSendMessage(audio.localUrl, audio.duration!!, collectEntity.fromName)
                intent.putExtra("ACTION", RepostMessageAction(emMessage))
            }
            3 -> {
                val file = Gson().fromJson(collectEntity.typeContentJson, CollectFile().javaClass)
                // A file is forwarded as a text message with custom attributes. SELFDEF_MSG is set
                // to 7, and CONTENT_FILE holds a JSON MsgFileBody with the file's name, size,
                // remote URL and local URL.
                emMessage = EMMessage.createTxtSendMessage("[文件]", collectEntity.fromName)

                val mBody = MsgFileBody(file.fileName, file.totalSize, fileUrl = file.remoteUrl, localUrl = file.localUrl)
                emMessage!!.setAttribute("SELFDEF_MSG", 7)
                emMessage!!.setAttribute("CONTENT_FILE", Gson().toJson(mBody))

                intent.putExtra("ACTION", RepostMessageAction(emMessage))
            }
            4 -> {

                val chat = Gson().fromJson(collectEntity.typeContentJson, CollectTxt().javaClass)
                emMessage = EMMessage.createTxtSendMessage(chat.content, collectEntity.fromName)
                intent.putExtra("ACTION", RepostMessageAction(emMessage))
            }

        }
        intent.putExtra("TITLE", "转发")
        startActivity(intent)


    }
    // The dialog opens prefilled with the current remark, and its input passes through
    // StringInputFormater with 12. An empty result shows a toast and returns from the callback
    // without any change. Otherwise the database update runs on a separate thread, while the list
    // entry and adapter are updated immediately.
    fun updeteRemark(positon: Int) {
        MultiLineInputDialog(this, collectList[positon].remark, "修改备注", { it ->
            StringInputFormater(it, 12)
        }){
            if (TextUtils.isEmpty(it)) {
                ToastUtils.showToast("备注不能为空")
                return@MultiLineInputDialog
            }
            val id = collectList[positon].id!!
            Thread {
                DaoManager.getInstance().collectDao().updateRemark(id, it!!)

            }.start()

            collectList[positon].remark = it
            mineCollectAdapter.notifyDataSetChanged()

        }.show()
    }


    // Each response is appended rather than replacing the list, which is how foot refresh builds
    // up pages. The empty-state check looks at the whole list, so an empty later page still keeps
    // the earlier items visible.
    override fun getCollectList(list: MutableList<CollectEntity>) {

        Log.i("getCollectList","${list.size}-----------------------------------------------------")

        collectList.addAll(list)

        mineCollectAdapter.notifyDataSetChanged()
        // Called after every response, so the refresh helper is released after a head or foot
        // refresh too.
        pushHelper.release()

        if (collectList.isEmpty()) {
            llNullDataView.visibility = View.VISIBLE
            rvCollectList.visibility = View.GONE
        } else {
            llNullDataView.visibility = View.GONE
            rvCollectList.visibility = View.VISIBLE
        }






    }






    // Starts over from page 1, clearing the shown items first so that the reloaded first page does
    // not duplicate them.
    override fun onHeadRefreshed() {
        currentPage = 1

        collectList.clear()
        mineCollectAdapter.notifyDataSetChanged()
        getAlllist()

    }

    override fun onFootRefreshed() {

        // Requests the next page; getCollectList adds it below the existing entries.
        currentPage++
        getAlllist()


    }



    /**
     * 打开输入法
     * @param v
     */
    fun showKeyboard(v: View) {
        v.requestFocus()
        // "input_method" is the system service name for the InputMethodManager, and flag 2 is
        // InputMethodManager.SHOW_FORCED.
        val imm = v.context.getSystemService("input_method") as InputMethodManager
        imm.showSoftInput(v, 2)
    }

    /**
     * 关闭输入法
     */
    fun hideKeyboard() {
        // 隐藏软件盘
        val inputManager = getSystemService("input_method") as InputMethodManager
        // The window token of etSearch identifies which window's keyboard to close; flags 0 means
        // no extra hide conditions.
        inputManager.hideSoftInputFromWindow(etSearch.windowToken, 0)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.i("onActivityResult",  "${data?.getStringExtra("remark_content")}--------------------------")
        // Only resultCode is checked, not requestCode. Any other result, such as a cancel, leaves
        // the list unchanged.
        if (resultCode == KEY_RESULT_DELETE) {
           collectList.removeAt(positionDetails!!)
            mineCollectAdapter.notifyDataSetChanged()
        } else if (resultCode == KEY_RESULT_REMARK) {
            // The new remark comes from the "remark_content" extra. If data is null, the entry's
            // remark is set to null.
            collectList[positionDetails!!].remark = data?.getStringExtra("remark_content")
            mineCollectAdapter.notifyDataSetChanged()
        }

    }
}
