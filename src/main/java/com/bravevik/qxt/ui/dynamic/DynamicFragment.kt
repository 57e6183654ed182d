/*
 * Shows a paged list of trends for the selected company, filled from the local trends store or
 * else through the presenter. Results from both sources arrive in getTrendsList, which replaces
 * the rows on page 1 and appends later pages. Company switches, refreshes and cache reads all
 * share companyId, currentPage and shownId. onDestroyView drops pending cache reads and the
 * EventBus registration.
 */
package com.bravevik.qxt.ui.dynamic

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eldatro.kotlindemo.adapter.BaseEasyAdapter
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.beans.event.CompanyEvent
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.mvp.MVPBaseFragment
import com.bravevik.qxt.utils.DensityUtil
import com.bravevik.qxt.view.PushToRefreshHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_dynamic.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicFragment:MVPBaseFragment<DynamicContract.View, DynamicPresenter>(),DynamicContract.View,
        PushToRefreshHelper.IListener , DynamicAdapter.OnItemClickListener{

    /**
     * Only resets state for the new id and empties the list; no load starts here, so rows come
     * back only after a later fetch or refresh.
     */
    override fun switchCompany(id: Int) {
        this.companyId = id
        currentPage = 1
        dynamicInfoList.clear()
        rvDynamicList?.adapter?.notifyDataSetChanged()
    }

    lateinit var dynamicAdapter:DynamicAdapter
    private var pushHelper: PushToRefreshHelper? = null
    /**
     * Backing list shared with the adapter: rows change only by mutating this list and then
     * calling notifyDataSetChanged.
     */
    var dynamicInfoList: ArrayList<Trends> = ArrayList<Trends>()
    /**
     * One-based page index sent with each request; reset to 1 on a company switch or head refresh,
     * and raised by one on a foot refresh.
     */
    var currentPage: Int = 1
    var adapter: BaseEasyAdapter<String>? = null
    var companyId: Int? = null
    var conpanyName: String? = null
    // The company whose trends are shown: a cached copy read after them is dropped.
    private var shownId: Int? = null
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dynamic, null)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvDynamicList?.layoutManager = mLayoutManager

        dynamicAdapter = DynamicAdapter(activity, dynamicInfoList)
        rvDynamicList?.addItemDecoration(SpacesItemDecoration(DensityUtil.dp2px(activity!!, 8f)))
        rvDynamicList?.adapter = dynamicAdapter
        pushHelper = PushToRefreshHelper(ptDynamic, true, true, this)
        dynamicAdapter.setOnItemClickListener(this)
        // Guarded because EventBus rejects a second register call for the same subscriber; registered
        // once the adapter exists, as the sticky CompanyEvent is handed over at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        //查询全部
        CompanyModel.currentCompany?.id?.let{
            conpanyName = CompanyModel.currentCompany!!.name
            companyId = it
            getCacheTrends()
        }

    }

    /**
     * Called without an argument, it needs a current company with an id, since the default value
     * uses !!.
     */
    fun getCacheTrends(id:Int = CompanyModel.currentCompany?.id!!){
        disposables.add(DaoManager.getInstance().trendsDao().getTrendsList(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A copy of a company no longer chosen, or one read after its trends are shown, is dropped.
                    if (id != companyId || id == shownId) return@subscribe
                    // An empty cache falls back to requesting page 1 of ten items, using the
                    // current company's id rather than id.
                    if(it.isNotEmpty()){
                        getTrendsList(it,1)
                    }else if(CompanyModel.currentCompany != null){
                        mPresenter.getTrendsPages(1,10,CompanyModel.currentCompany!!.id!!,0)
                    }
                }, {
                    Log.e("DynamicFragment", "getTrendsList", it)
                }))
    }

    /**
     * Page 1 replaces the rows and any other page appends: after page 1 with 10 items, page 2 with
     * 10 items gives 20 rows. Setting shownId makes a cached copy of this company that arrives
     * later be ignored.
     */
    override fun getTrendsList(trendsList: List<Trends>,currentPage:Int) {
        if(currentPage == 1)
            dynamicInfoList.clear()
        dynamicAdapter.setCompanyName(conpanyName)
        dynamicInfoList.addAll(trendsList)
        shownId = companyId
        rvDynamicList?.adapter?.notifyDataSetChanged()
        // The empty view follows the whole list, so an empty later page keeps the existing rows on
        // screen.
        if(dynamicInfoList.isNullOrEmpty()){
            llNullDataView.visibility = View.VISIBLE
            ptDynamic.visibility = View.GONE
        }else{
            llNullDataView.visibility = View.GONE
            ptDynamic.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(v: View?, note: Any?, position: Int) {
        
    }

    override fun onDeleteClick(position: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops a pending cache read from updating views after they are gone.
        disposables.clear()
        EventBus.getDefault().removeStickyEvent(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        
    }





    override fun onHeadRefreshed() {
        // Null maps to -1, so with no company only the helper is released. Rows are not cleared
        // here; the page 1 result replaces them.
        val companyId = companyId
        val id = companyId?:-1
        if(id<0){
            pushHelper?.release()
            return
        }
        rvDynamicList?.adapter?.notifyDataSetChanged()
        currentPage = 1
        mPresenter.getTrendsPages(currentPage, 10,id,0)
        pushHelper?.release()
    }

    override fun onFootRefreshed() {
        val id = companyId
        if (id == null) {
            pushHelper?.release()
            return
        }
        // Raised before the request, but whether the result appends or replaces is decided by the
        // page number the presenter passes back, not by this field.
        currentPage++
        mPresenter.getTrendsPages(currentPage, 10, id,0)
        pushHelper?.release()
    }

    override fun onLike(id: Int, islike: Boolean) {
        mPresenter.like(id, islike)
    }

    /**
     * Resets the list, reads the cache when a current company exists, and always requests page 1
     * from the network, so both may answer. If the network answers first, shownId drops the later
     * cached copy; if the cache answers first, the network's page 1 replaces it. A null id throws
     * at the !! below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun switchCurrentCompany(messageEvent: CompanyEvent) {
        Log.i("DynamicFragment",messageEvent.conpanyName+">>>>>>>>>>>>>>>>>>>>>>>>")
        conpanyName = messageEvent.conpanyName
        dynamicAdapter.setCompanyName(conpanyName)
        dynamicInfoList.clear()
        currentPage =1
        rvDynamicList.adapter?.notifyDataSetChanged()
        // Set before the cache read so that its stale-company check accepts the result.
        companyId = messageEvent.id!!
        CompanyModel.currentCompany?.id?.let{
            getCacheTrends(companyId!!)
        }
        mPresenter.getTrendsPages(currentPage, 10,messageEvent.id!!,0)
    }
}
