/*
 * Runs a keyword search for companies and shows the results in a paged list, where a tapped row
 * leads to an apply screen and a create link leads to a new-company screen. Typing,
 * pull-to-refresh and load-more all go through startSearch, which posts a message to the handler
 * 100 ms later. The handler either empties the list or asks the presenter for a page. The
 * presenter answers through onSearchSuccess, onSearchFailed or onApiException, and each of these
 * releases pushHelper. resultList is the adapter's backing list, changed in place. currentPage and
 * totalPage come from the last page the server returned.
 */
package com.bravevik.qxt.ui.mine.joincompany

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick
import butterknife.OnTextChanged

import com.google.gson.Gson
import com.eldatro.kotlindemo.adapter.BaseEasyAdapter
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.mine.createcompany.CreateCompanyActivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.dialog.HintSearchDialog
import com.bravevik.qxtgrb.R

import kotlinx.android.synthetic.main.activity_company_join_search.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class CompanyJoinActivity : MVPBaseActivity<CompanyJoinConstract.View, CompanyJoinPresenter>(), CompanyJoinConstract.View, PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    private lateinit var pushHelper: PushToRefreshHelper
    private lateinit var searchFormater: StringInputFormater
    private var companyAdapter: BaseEasyAdapter<Company>? = null
    private val resultList: MutableList<Company> = arrayListOf()

    /**
     * Holds the keyword the handler last read. It is set on every search message, including empty
     * ones.
     */
    private var searchKeywords : String? = null
    /**
     * Written by startSearch and written again from the message's arg2 when the handler runs.
     * onSearchSuccess reads it to decide whether page 1 replaces the list.
     */
    private var clearList: Boolean = false
    private var currentPage: Int = 0
    private val pageSize = 20
    /**
     * Starts at 1 so that the first load-more is allowed before any page has arrived.
     */
    private var totalPage: Int = 1
    private val MSG_START_SEARCH: Int = 1

    /**
     * CLOSE_SUCCESS and TYPE_REFRESH share the value 0x10. CLOSE_SUCCESS is the request code for
     * the apply screen and is also tested as a result code in onActivityResult.
     */
    var CLOSE_SUCCESS = 0x10  // 操作成功，关闭页面
    var CREATE_FORRESULT = 0X70
    var CREATE_FORRESULT_SUCCESS = 0X80  // 创建成功，关闭页面
    val TYPE_REFRESH = 0x10    //刷新


    @OnClick(R.id.tv_create)
    fun click(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        when (view!!.id) {
            R.id.tv_create -> JumperUtils.jumpToForResult(this, CreateCompanyActivity().javaClass, CREATE_FORRESULT)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.bravevik.qxt.R.layout.activity_company_join_search)
        setAdapter()
        pushHelper = PushToRefreshHelper(pvSearchResult, true, true, this)
        searchFormater = StringInputFormater(etSearch, 50)
    }

    /**
     * 设置adapter
     */
    fun setAdapter() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSearchResult.layoutManager = layoutManager
        // A single Bundle is shared by every row's click listener. Each click overwrites the same
        // three keys before jumping.
        val mBundle = Bundle()

        companyAdapter = BaseEasyAdapter(com.bravevik.qxt.R.layout.item_left_menu, resultList) { itemView, item ->
            itemView.findViewById<TextView>(com.bravevik.qxt.R.id.tvName).text = item.name
            itemView.setOnClickListener {
                mBundle.putString("COMPANY", Gson().toJson(item))
                // A company whose id is null throws here when its row is tapped.
                mBundle.putInt("COMPANY_ID", item.id!!)
                mBundle.putString("COMPANY_NAME", item.name)
                JumperUtils.jumpToForResult(this, ApplyJoinActivity().javaClass, CLOSE_SUCCESS,mBundle)
            }

        }
        rvSearchResult.adapter = companyAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending delayed search so the handler does not call the presenter after the
        // activity is destroyed.
        handler.removeMessages(MSG_START_SEARCH)
    }

    /**
     * 返回
     */
    @OnClick(R.id.ibBack)
    fun onBack() {
        finish()
    }

    /**
     * 下拉刷新
     */
    override fun onHeadRefreshed() {
        startSearch(1, true)
    }

    /**
     * 加载更多
     */
    override fun onFootRefreshed() {

        // Example: with currentPage 3 and totalPage 3, 4 > 3, so the user sees the end-of-list
        // toast and no request is made.
        if (currentPage + 1 > totalPage) {
            ToastUtils.showToast("已经到底了")
            pushHelper.release()
            return
        }
        // This passes true even for later pages. onSearchSuccess clears only when the returned
        // page is 1, so load-more still appends.
        startSearch(currentPage + 1, true)
    }

    /**
     * 预加载
     */
    fun onPreLoad() {
        if (currentPage + 1 <= totalPage)
            onFootRefreshed()
    }

    /**
     * onSearchSuccess
     */
    override fun onSearchSuccess(page: Page<Company>) {
        // Throws if the server omits current or pages. Both counters are overwritten before the
        // records are looked at.
        currentPage = page.current!!
        totalPage = page.pages!!
        if (page.current != null && page.current!! == 1 && clearList) {
            resultList.clear()
        }
        page.records?.let {
            // An empty page does not change the list. It only opens the hint dialog, whose
            // trailing clickable part leads to company creation.
            if(it.size==0){

                val string = "无结果，我是企业管理员，去创建"

                val style = SpannableString(string)
                // Colours only the last three characters of the hint.
                style.setSpan(ForegroundColorSpan(resources.getColor(com.bravevik.qxt.R.color.textBlue)), style.length - 3, style.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                HintSearchDialog(context!!, llSearch, style,{
                    if(ClickUtil.isFastClick()){return@HintSearchDialog}
                    // Navigates only when the dialog passes back text equal to the whole hint
                    // string.
                    if(it == style.toString()){
                        JumperUtils.jumpToForResult(this, CreateCompanyActivity().javaClass, CREATE_FORRESULT)
                    }
                }).show()

            }else{
                resultList.addAll(it)
            }
        }
        updateView()
        pushHelper.release()
    }

    override fun onSearchFailed(msg: String?) {
        ToastUtils.showToast("搜索失败 $msg")
        pushHelper.release()
    }

    override fun onApiException() {
        pushHelper.release()
    }

    /**
     * 搜索字段输入框，内容发生变化
     */
    @OnTextChanged(R.id.etSearch)
    fun onSearchTextChanged() {
        startSearch(1, true)
    }


    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // Indexes resultList directly, so position must be within the current list. The company id
        // is sent under the FRIEND_USERID key.
        var company: Company? = resultList.get(position)
        val intent = Intent(this, FriendsDetailsActivity::class.java)
        intent.putExtra("FRIEND_USERID", company!!.id)
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Branches are tried in order, treating the code as bit flags. Example:
            // Activity.RESULT_OK is -1, so all its bits are set and it finishes here.
            // RESULT_CANCELED (0) matches nothing. 0x10 and 0x80 have neither low bit set, so they
            // reach the third branch.
            resultCode and 0x01 != 0 -> {   //关闭页面
                finish()
            }
            resultCode and 0x02 != 0 -> {    //关闭页面时搜索结果
                startSearch(1, true)
            }
            resultCode == CLOSE_SUCCESS || resultCode == CREATE_FORRESULT_SUCCESS -> {    //关闭页面并返回TYPE
                setResult(TYPE_REFRESH)
                finish()
            }
        }
    }

    /**
     * Acts as a debounce. Each call cancels the pending message and schedules a new one 100 ms
     * later, so only the last call in a burst reaches the presenter. arg1 carries the page number
     * and arg2 carries the clear flag.
     */
    private fun startSearch(pageNum: Int, clearList: Boolean) {
        this.clearList = clearList
        handler.removeMessages(MSG_START_SEARCH)
        val message = handler.obtainMessage(MSG_START_SEARCH, pageNum, if (clearList) 1 else 0)
        handler.sendMessageDelayed(message, 100)
    }
    /**
     * 刷新列表
     */
    private fun updateView() {
            companyAdapter?.notifyDataSetChanged()
    }


    // 延迟执行搜索：arg1 为页码，arg2 非 0 时清空列表
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_START_SEARCH -> {
                    // The keyword is read when the message fires, not when startSearch was called,
                    // so it reflects the latest input.
                    val keywordsTemp = searchFormater.value
                    searchKeywords = keywordsTemp
                    clearList = msg.arg2 != 0
                    // An empty keyword sends no request. With the clear flag set, the list is
                    // emptied instead, so clearing the box clears the results.
                    if (TextUtils.isEmpty(keywordsTemp)) {
                        if (clearList) {
                            resultList.clear()
                        }
                        updateView()
                    } else {
                        mPresenter.searchCompany(keywordsTemp!!, msg.arg1, pageSize)
                        Log.i("searchCompany",keywordsTemp + "---" +msg.arg1 +  "----"+pageSize)
                    }
                }

            }
        }
    }

}
