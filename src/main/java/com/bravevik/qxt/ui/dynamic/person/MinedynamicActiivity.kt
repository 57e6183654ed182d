/*
 * Shows the signed-in user's own trend posts as a paged list that can be pulled at the top or the
 * bottom. Each load goes through TrendsModel, and the results come back as bus events instead of
 * return values. handleEvent appends each page's records and switches between the list and the
 * empty view. currentPage records which page was last asked for; a header pull resets it to 1 and
 * a footer pull moves it on by one. The details and add screens are opened for a result, and that
 * result decides whether one row is removed or the whole list is reloaded.
 */
package com.bravevik.qxt.ui.dynamic.person

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.TrendsModel
import com.bravevik.qxt.ui.dynamic.addTrends.AddDynamicActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsItemActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.StatusBarUtils
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_mine_dynamic.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MinedynamicActiivity : AppCompatActivity() , PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked,
    EventReceiver {
    /**
     * Read from the token once, then force-unwrapped on every request, so a missing id throws.
     */
    var userId: Int? = null
    /**
     * The row last opened in details; a delete result removes it by equality.
     */
    var detailsItem: Trends? = null
    /**
     * Raised before a footer request is sent and lowered again in handleError when that request
     * fails.
     */
    var currentPage = 1
    var dynamicInfoList = arrayListOf<Trends>()
    /**
     * Both screens share this request code, so onActivityResult only looks at the result codes
     * below.
     */
    var TYPE_REQUEST = 0x10
    var TYPE_RESULT_DELETE = 0x20
    var TYPE_RESULT_ADD = 0x30
    private var pushHelper: PushToRefreshHelper? = null
    //获取动态列表接口
    lateinit var trendsModel: TrendsModel

    /**
     * Holds the same list instance, so changing dynamicInfoList and then calling
     * notifyDataSetChanged is enough to redraw.
     */
    private val trendsAdapter: MineDynamicAdapter by lazy {
        MineDynamicAdapter(this, dynamicInfoList)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setDarkFontStatusBar(this@MinedynamicActiivity)
        setContentView(R.layout.activity_mine_dynamic)
        // Paired with unregister in onDestroy; the page results only arrive through this
        // registration.
        EventManager.eventBus.register(this)
        tv_title.text = "我的动态"
        iv_more.setImageDrawable(null)  // 我的动态  右边不需要显示图标的
        userId = ApiManager.token?.additionalInformation?.id
        trendsModel = TrendsModel()
        // First load asks for page 1 with a page size of 10.
        trendsModel.getTrendsPages(currentPage, 10, userId!!, 1)
        rv_dynamic_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_dynamic_list.adapter = trendsAdapter
        pushHelper = PushToRefreshHelper(ptDynamic, true, true,this)
        RecyclerViewClickHelper(this, rv_dynamic_list,0,this,
            null,true) //rv_dynamic_list条目点击监听
        //返回
        ivBack.setOnClickListener {
            finish()
        }

        iv_add_dynamic.setOnClickListener {
            if (ClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            JumperUtils.jumpToForResult(this, AddDynamicActivity().javaClass,TYPE_REQUEST)
        }
    }


    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        if (ClickUtil.isFastClick()) {
            return
        }
        // Negative positions are ignored, so a tap outside any row opens nothing.
        if (position >= 0) {
            var data = Bundle()
            detailsItem = dynamicInfoList[position]
            // The details screen receives the row as JSON, and show_delete lets it offer deletion.
            data.putString("trends", Gson().toJson(dynamicInfoList[position]))
            data.putBoolean("show_delete",true)
            JumperUtils.jumpToForResult(this,FriendsDetailsItemActivity().javaClass,TYPE_REQUEST,data)
        }
    }

    override fun onHeadRefreshed() {
        currentPage = 1
        // Cleared before the request, otherwise the new page 1 would be appended after the old
        // rows.
        dynamicInfoList.clear()
        rv_dynamic_list.adapter?.notifyDataSetChanged()
        trendsModel.getTrendsPages(currentPage, 10, userId!!, 1)
        pushHelper?.release()
    }

    override fun onFootRefreshed() {
        // For example, if page 2 was last loaded, page 3 is requested; if that fails, handleError
        // sets the counter back to 2.
        currentPage++
        trendsModel.getTrendsPages(currentPage, 10, userId!!, 1)
        pushHelper?.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onDispatchEvent(event: Event) {
        // Every model's errors reach every receiver: only this screen's own loads roll the page back.
        if (event.error != null && event.from != trendsModel) return
        // Accepted events go on to the interface's default dispatch.
        super<EventReceiver>.onDispatchEvent(event)
    }

    override fun handleEvent(event: Event) {
        Log.e("onDispatchedEventBus","------------------------")
        // Events from other senders add nothing, but they still rerun the empty-view check below.
        if (event.from == trendsModel) {
            val apiResponse = event.content as? ApiResponse<*>
            if (event.subType == TrendsModel.SubType.TYPE_GET_All_TRENDS && apiResponse != null) {
                // A response without data or records leaves the list as it is.
                val pages = apiResponse.data as ListPages<*>?
                if (pages != null && pages.records != null) {
                    dynamicInfoList.addAll((apiResponse.data as ListPages<*>).records!! as List<Trends>)
                    rv_dynamic_list.adapter?.notifyDataSetChanged()
                }
            }
        }


        //判断数据是否为空布局显示
        if (dynamicInfoList.isEmpty()) {
            llNullDataView.visibility = View.VISIBLE
            rv_dynamic_list.visibility = View.GONE
        } else {
            llNullDataView.visibility = View.GONE
            rv_dynamic_list.visibility = View.VISIBLE
        }
    }
    override fun handleError(e: Throwable) {
        Log.e("MinedynamicActiivity", "load trends failed", e)
        // The failed page was counted before the request, so the next footer pull asks for it again.
        if (currentPage > 1) currentPage--
        if (dynamicInfoList.isEmpty()) {
            llNullDataView.visibility = View.VISIBLE
            rv_dynamic_list.visibility = View.GONE
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventManager.eventBus.unregister(this)
        // Runs after unregistering, so no later events from this model reach the screen.
        trendsModel.releaseAll()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //删除时的返回值处理
        if (resultCode == this.TYPE_RESULT_DELETE) {
            // If the row is no longer in the list, remove returns false and nothing changes.
            val res = dynamicInfoList.remove(detailsItem)
            Log.i("is",res.toString())
            rv_dynamic_list.adapter?.notifyDataSetChanged()
        } else if (resultCode == this.TYPE_RESULT_ADD) {
            // A newly added post is shown by reloading from page 1.
            onHeadRefreshed()
        }
    }
}
