/*
 * Shows the leave messages of the company held in CompanyModel.currentCompany as a paged,
 * pull-to-refresh list. Rows come first from the local DAO cache and then from the presenter, and
 * both sources end in getList, which replaces the list on page 1 and appends on later pages. A
 * sticky CompanyEvent resets the paging state and reloads for the newly chosen company. Tapping a
 * row opens its details for a result, and the remembered view and item let onActivityResult update
 * that one row in place. Most paths dereference currentCompany.id with !!, so a company must be
 * chosen before a network fetch is made.
 */
package com.bravevik.qxt.ui.notices.companyleavemessage

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.hyphenate.util.DateUtils
import com.eldatro.kotlindemo.adapter.BaseEasyAdapter
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.entity.LeaveMessage
import com.bravevik.qxt.beans.event.CompanyEvent
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.dynamic.SpacesItemDecoration
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.ui.notices.addleavemessage.AddLeaveMessageActivity
import com.bravevik.qxt.ui.notices.leavemesagedetails.LeaveMessageDetailsActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.Constants
import com.bravevik.qxt.utils.DensityUtil
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.PushToRefreshView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyLeaveMsgFragment : MVPBaseFragment<CompanyLeaveMsgConstract.View, CompanyLeaveMsgPresenter>(), CompanyLeaveMsgConstract.View , PushToRefreshHelper.IListener {
    var pushHelper: PushToRefreshHelper? = null
    lateinit var bundle: Bundle
    /**
     * The list handed to the adapter; getList changes it before calling notifyDataSetChanged, so
     * rows only refresh through that call.
     */
    var leavelMessageList: ArrayList<LeaveMessage> = arrayListOf()
    var adpater: BaseEasyAdapter<LeaveMessage>? = null
    var companyName: String? = null
    /**
     * The page last asked for, starting at 1. A head refresh resets it to 1 and a foot refresh
     * adds one.
     */
    var currentPage: Int = 1
    /**
     * The row view and item from the last tap, kept so that a detail screen's result can rebind
     * just that row.
     */
    var lastClickView:View? = null
    var lastClickBean:LeaveMessage? = null
    // The company whose messages are shown: a cached copy read after them is dropped.
    private var shownId: Int? = null
    /**
     * Holds the cache reads so that onDestroyView can cancel them before they touch a view that no
     * longer exists.
     */
    private val cacheDisposables = CompositeDisposable()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_leave_message, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.arguments
        // A sticky CompanyEvent that is already posted can reach switchCompany during register,
        // before setAdapter has run, so adpater may still be null there.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setAdapter()
        pushHelper = PushToRefreshHelper(requireView().findViewById<PushToRefreshView>(R.id.ptLeave), true, true, this)
        isShowSend()
        // The guard is needed because the default argument of getCacheLeaveMessage applies !! to
        // this id.
        if (CompanyModel.currentCompany?.id != null) {
            getCacheLeaveMessage()
        }
    }

    //当前公司为自己所在公司时隐藏发布按钮
    fun isShowSend() {
        Log.i("xuad", "${CompanyModel.currentCompany?.id}-----${CompanyModel.myCompanyUserInfo?.companyId}")
        // The company id is compared as a string with companyId, so company 12 matches "12". With
        // no current company the button is left unchanged.
        if (CompanyModel.currentCompany?.id != null) {
            if (CompanyModel.currentCompany?.id.toString() == CompanyModel.myCompanyUserInfo?.companyId) {
                requireView().findViewById<ImageView>(R.id.ivSend).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.ivSend).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The default id is read when the call is made, so it throws if no company is chosen; page 1
     * is always the page read from the cache.
     */
    fun getCacheLeaveMessage(id: Int = CompanyModel.currentCompany?.id!!) {
        cacheDisposables.add(DaoManager.getInstance().leaveMessageDao().getLeaveMessageList(id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { its ->
                    // A copy of a company no longer chosen, or one read after its messages are shown, is dropped.
                    if (id != CompanyModel.currentCompany?.id || id == shownId) return@subscribe
                    if (its.isNotEmpty()) {
                        getList(its, 1)
                    } else {
                        // An empty cache falls back to the server, using whatever currentPage
                        // holds at that moment.
                        if (CompanyModel.currentCompany != null) {
                            mPresenter.getLeaveMessagePages(CompanyModel.currentCompany?.id!!, currentPage, 10)
                        }
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops a cache read that finishes late from calling getList, which uses
        // requireView.
        cacheDisposables.clear()
        EventBus.getDefault().removeStickyEvent(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()

        //点击发布新留言
        requireView().findViewById<ImageView>(R.id.ivSend).setOnClickListener {
            if (ClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            val intent = Intent()
            intent.setClass(this.activity, AddLeaveMessageActivity().javaClass)
            //公司id
            intent.putExtra("companyId", CompanyModel.currentCompany?.id!!)
            startActivityForResult(intent, Constants.KEY_REQUEST)
        }

    }


    //适配器
    fun setAdapter() {

        var manager = LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvLeaveList).layoutManager = manager
        // Every bound row gets its own click listener, which opens the detail screen for that
        // row's item.
        adpater = BaseEasyAdapter(R.layout.item_leave_message, leavelMessageList, { view, item ->
            bindAdapterView(view,item)
            view.setOnClickListener {
                if (ClickUtil.isFastClick()) {
                    return@setOnClickListener
                }
                // These are read back in onActivityResult once the detail screen returns.
                lastClickView = it
                lastClickBean = item
                var b = Bundle()
                b.putString("leaveMessage", Gson().toJson(item))
                if(item.cId != null){
                    b.putInt("COMPANY_ID",item.cId!!)
                }
                b.putString("COMPANY_NAME", companyName)
                val isHasNewsMsg: View = view.findViewById(R.id.viewDot)
                // Sends true when the row's dot is showing.
                b.putBoolean("leave_message_read_status",isHasNewsMsg.visibility == View.VISIBLE)
                var intent = Intent()
                intent.putExtras(b)
                intent.setClass(this.activity, LeaveMessageDetailsActivity().javaClass)
                startActivityForResult(intent, Constants.KEY_REQUEST)

            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvLeaveList).addItemDecoration(SpacesItemDecoration(DensityUtil.dp2px(this.activity!!, 5F)))
        requireView().findViewById<RecyclerView>(R.id.rvLeaveList).adapter = adpater

    }

    fun bindAdapterView(view: View, item: LeaveMessage) {

        // A null role also passes this test, because equals on a null String? returns false. The
        // dot is set only for non-member roles viewing their own company.
        if (!CompanyModel.myCompanyUserInfo?.role.equals("member")) {
            if (CompanyModel.currentCompany?.id.toString() == CompanyModel.myCompanyUserInfo?.companyId) {
                if (item.readed) {
                    val isHasNewsMsg: View = view.findViewById(R.id.viewDot)
                    isHasNewsMsg.visibility = View.GONE
                } else {
                    val isHasNewsMsg: View = view.findViewById(R.id.viewDot)
                    isHasNewsMsg.visibility = View.VISIBLE
                }
            }
        }
        // An empty or null majorName shows a fixed placeholder text.
        if (TextUtils.isEmpty(item.majorName)) {
            val tvType: TextView = view.findViewById(R.id.tvType)
            tvType.text = "暂无专业"
        } else {
            val tvType: TextView = view.findViewById(R.id.tvType)
            tvType.text = item.majorName
        }
        val tvLeaveMessage: TextView = view.findViewById(R.id.tvLeaveMessage)
        tvLeaveMessage.text = item.content
        //设置头像
        Avatar.with(this).loadByUserId(item.createBy!!).into(view.findViewById<TextView>(R.id.tvName))


        // Any exception from converting createTime is caught, which leaves the time view with its
        // earlier text.
        try {
            if( item.createTime != null && item.createTime?.toLong() != null){
                val tvSendDate: TextView = view.findViewById(R.id.tvLeaveMessageTime)
                tvSendDate.text = DateUtils.getTimestampString(Date(item.createTime!!.toLong()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!TextUtils.isEmpty(item.majorName)){
            val tvType: TextView = view.findViewById(R.id.tvType)
            tvType.visibility = View.VISIBLE
            tvType.text = item.majorName
        }
        //是否已回复
        if (item.reply) {
            view.findViewById<TextView>(R.id.tvRepliedNo).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tvRepliedNo).visibility = View.GONE
        }

    }

    override fun getList(data: List<LeaveMessage>, currentPage: Int) {
        Log.i("xuad", "${data.size}-----------")
        // Page 1 replaces the list and any other page appends to it; for example, 10 rows followed
        // by a page-2 result of 10 rows gives 20.
        if (currentPage == 1) {
            leavelMessageList.clear()
        }
        leavelMessageList.addAll(data)
        // Records which company is on screen so that getCacheLeaveMessage can drop an older cached
        // copy of it.
        shownId = CompanyModel.currentCompany?.id
        adpater?.notifyDataSetChanged()
        pushHelper?.release()

        // Swaps to the empty-state layout when no rows remain after the merge.
        if (leavelMessageList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llNullDataView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvLeaveList).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llNullDataView).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvLeaveList).visibility = View.VISIBLE
        }
    }

    override fun onHeadRefreshed() {
        currentPage = 1
        // The list is not cleared here. The page-1 result replaces it when it arrives in getList.
        adpater?.notifyDataSetChanged()
        getData(currentPage)
        pushHelper?.release()
    }

    override fun onFootRefreshed() {
        // For example, from page 2 this asks for page 3, and getList appends the result.
        currentPage += 1

        getData(currentPage)
        pushHelper?.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun switchCompany(messageEvent: CompanyEvent) {

        // Clears the old company's rows at once, so that they are not shown while the new data
        // loads.
        currentPage = 1
        leavelMessageList.clear()
        adpater?.notifyDataSetChanged()
        // Kept so that the detail screen can be given the company name.
        companyName = messageEvent.conpanyName

        // Shows the cached first page right away, while getData below always fetches page 1 from
        // the network too. Both results reach getList with page 1, which replaces the list; a
        // cached copy read after the server's page is dropped.
        if (CompanyModel.currentCompany?.id != null) {
            getCacheLeaveMessage(CompanyModel.currentCompany?.id!!)
        }
        getData(currentPage)
        isShowSend()
    }

    fun getData(currentPage: Int) {
        // The page size is fixed at 10. This throws if currentCompany or its id is null.
        mPresenter.getLeaveMessagePages(CompanyModel.currentCompany?.id!!, currentPage, 10)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The branch is picked by resultCode alone, whatever requestCode started the screen.
        when(resultCode){
            Constants.KEY_RESULT_ADD ->{
                // A newly added message is picked up by reloading page 1.
                this.onHeadRefreshed()
            }
            Constants.KEY_RESULT_UPDATE -> {//回复消息成功
                if(lastClickView != null){
                    val clickedMessage = lastClickBean
                    if(clickedMessage != null){
                        // Marks the remembered item as replied and read, then rebinds its view so
                        // the row updates without a reload.
                        clickedMessage.reply = true
                        clickedMessage.readed = true
                        bindAdapterView(lastClickView!!,clickedMessage)
                    }
                }
            }
            Constants.KEY_RESULE_READED ->{
                if(lastClickView != null){
                    val clickedMessage = lastClickBean
                    if(clickedMessage != null){
                        // Only the read flag changes, so the reply label is left as it was.
                        clickedMessage.readed = true
                        bindAdapterView(lastClickView!!,clickedMessage)
                    }
                }
            }
        }
    }
}
