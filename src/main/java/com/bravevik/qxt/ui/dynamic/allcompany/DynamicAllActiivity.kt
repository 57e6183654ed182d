/*
 * Shows a paged list of company trends with pull-to-refresh, lets the user like, unlike or delete
 * items, and opens the add screen. The activity sends page and action requests to its TrendsModel.
 * Responses come back as events, and handleEvent ignores any event that this activity's own model
 * did not send. A head refresh clears the list and starts again at page 1. A foot refresh asks for
 * the next page. When the add screen returns TYPE_RESULT_ADD, the list does a full head refresh.
 */
package com.bravevik.qxt.ui.dynamic.allcompany

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.models.TrendsModel
import com.bravevik.qxt.ui.dynamic.DynamicAdapter
import com.bravevik.qxt.ui.dynamic.SpacesItemDecoration
import com.bravevik.qxt.ui.dynamic.addTrends.AddDynamicActivity
import com.bravevik.qxt.utils.DensityUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.StatusBarUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.PushToRefreshView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicAllActiivity : AppCompatActivity(),PushToRefreshHelper.IListener, DynamicAdapter.OnItemClickListener,EventReceiver {
    var dynamicAdapter : DynamicAdapter? = null
    var id:Int? = null
    var companyName: String? = null
    /**
     * Pages are 1-based with 10 items each. A head refresh resets the page to 1, and each foot
     * refresh adds one before requesting. After two foot refreshes, the next request asks for page
     * 3.
     */
    var currentPage = 1
    private var pushHelper: PushToRefreshHelper? = null
    /**
     * The adapter holds this same list instance, so it shows whatever is added to or cleared from
     * this list once it is notified.
     */
    var dynamicInfoList = ArrayList<Trends>()
    lateinit var trendsModel: TrendsModel
    var isEdit = false
    var viewUnbinder:Unbinder? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setDarkFontStatusBar(this)
        setContentView(R.layout.activity_dynamic_manager)
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventManager.eventBus.register(this)
        viewUnbinder = ButterKnife.bind(this)
        findViewById<TextView>(R.id.tv_title).text = "企讯通动态"
        findViewById<ImageView>(R.id.iv_more).setImageDrawable(null)
        trendsModel = TrendsModel()
        // Null when there is no company user info; click then sends the add screen no company id.
        id = CompanyModel.myCompanyUserInfo?.companyId?.toInt()
        findViewById<RecyclerView>(R.id.rvDynamicList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvDynamicList).addItemDecoration(SpacesItemDecoration(DensityUtil.dp2px(this, 8.0f)))
        dynamicAdapter = DynamicAdapter(this, dynamicInfoList, isEdit)
        findViewById<RecyclerView>(R.id.rvDynamicList).adapter = dynamicAdapter
        // This activity is the listener that receives onHeadRefreshed and onFootRefreshed.
        pushHelper = PushToRefreshHelper(findViewById<PushToRefreshView>(R.id.ptDynamic), true, true, this)
        dynamicAdapter!!.setOnItemClickListener(this)
        // Loads the first page as soon as the screen is built.
        trendsModel.getAllCompanyTrendsPages(currentPage, 10)
    }

    @OnClick(R.id.iv_back)
    fun onBackClicked() {
        finish()
    }
    @OnClick(R.id.btnAdd)
    fun click() {
        val bundle = Bundle()
        id?.let { bundle.putInt("isCompanyId", it) }
        JumperUtils.jumpToForResult(this, AddDynamicActivity::class.java,TYPE_REQUEST,bundle)
    }
    /**
     * The list is cleared and the adapter notified before page 1 is requested, so the new results
     * replace the old rows instead of being added after them. The refresh indicator is released at
     * once, without waiting for the response.
     */
    override fun onHeadRefreshed() {
        currentPage = 1
        dynamicInfoList.clear()
        dynamicAdapter?.notifyDataSetChanged()
        trendsModel.getAllCompanyTrendsPages(currentPage, 10)
        pushHelper?.release()
    }

    override fun onFootRefreshed() {
        // The page number goes up without any check against a total. A page with no records simply
        // adds nothing.
        currentPage++
        trendsModel.getAllCompanyTrendsPages(currentPage, 10)
        pushHelper?.release()
    }


    override fun onDestroy() {
        super.onDestroy()
        viewUnbinder?.unbind()
        trendsModel.releaseAll()
        EventManager.eventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun handleEvent(event: Event) {
        // Compares by identity, so only events from this activity's own model instance are
        // handled.
        if(event.from != trendsModel) return
        val res = event.content as? ApiResponse<*>
        when(event.subType) {
            TrendsModel.SubType.TYPE_ALL_COMPANY_TRENDS_PAGES -> if(res != null) {
                // An unchecked cast. Null data or null records leaves the list unchanged.
                val data = res.data as ListPages<Trends>?

                data?.records?.let {
                    dynamicAdapter?.setCompanyName(companyName)
                    dynamicInfoList.addAll(it)
                    findViewById<RecyclerView>(R.id.rvDynamicList).adapter?.notifyDataSetChanged()
                }
            }
            // A like or unlike only shows a toast for code 200 or any other code. The list rows
            // are not updated here.
            TrendsModel.SubType.TYPE_LIKE -> {
                if (res!!.code == 200) {
                    ToastUtils.showToast("点赞成功")
                } else {
                    ToastUtils.showToast("点赞失败")

                }
            }
            TrendsModel.SubType.TYPE_UNLIKE -> {
                if (res!!.code == 200) {
                    ToastUtils.showToast("取消点赞成功")
                } else {
                    ToastUtils.showToast("取消点赞失败")

                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        TODO("not implemented")
    }

    /**
     * The adapter position is passed to the model unchanged.
     */
    override fun onDeleteClick(position: Int) {
        trendsModel.removeTrends(position)
    }

    override fun onLike(position: Int, isLike: Boolean) {
        if (isLike) {
            trendsModel.like(position)
        } else {
            trendsModel.unlike(position)
        }
    }

    override fun onItemClick(view: View?, note: Any?, position: Int) {
    }

    /**
     * TYPE_REQUEST is the request code used to open the add screen. TYPE_RESULT_ADD is the result
     * code that triggers a refresh.
     */
    var TYPE_RESULT_ADD = 0x30
    var TYPE_REQUEST = 0x20//添加动态
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code.
        if (resultCode == TYPE_RESULT_ADD) {
            onHeadRefreshed()
        }
    }
}
