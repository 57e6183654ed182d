/*
 * Shows a company's organisation tree on one screen by stacking BaseActivityAdapter levels over a
 * single RecyclerView and pull-to-refresh view. onCreate requires a non-negative COMPANY_ID extra,
 * then pushes CompanyActivityAdapter as the root level. Lifecycle, refresh, item-click,
 * edit-click, event and error callbacks all go to whichever adapter is on top of
 * activityAdapterStack. Back, the back icon and the company title pop one level; popping the last
 * level finishes the activity. Presenter results arrive through handleEvent or handleError, which
 * first stop the refresh indicator and then hand the result to the top adapter.
 */
package com.bravevik.qxt.ui.organizations.organization

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.ui.organizations.employeesearch.EmployeeSearchActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_organization.*

import java.util.Stack

class OrganizationActivity : MVPBaseActivity<OrganizationConstract.View, OrganizationPresenter>(), OrganizationConstract.View, PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    /**
     * Built on first access; each row's edit click carries its position to onEmployeeEditClicked,
     * which forwards it to the top adapter.
     */
    val employeesAdapter by lazy {
        val adapter = EmployeesAdapter(baseContext)
        adapter.listener = { onEmployeeEditClicked(it) }
        return@lazy adapter
    }

    lateinit var pushHelper: PushToRefreshHelper

    lateinit var recyclerItemClickHelper: RecyclerViewClickHelper

    /**
     * The bottom entry is the CompanyActivityAdapter pushed in onCreate, and only the top entry
     * receives callbacks.
     */
    val activityAdapterStack: Stack<BaseActivityAdapter> = Stack()

    private var companyId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization)

        // A missing extra yields -1, so both missing and negative ids show the toast and finish;
        // the return stops pushHelper and the root adapter from being set up.
        companyId = intent.getIntExtra("COMPANY_ID", -1)
        if (companyId < 0){
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }

        pushHelper = PushToRefreshHelper(pvEmployees, true, true, this)
        PrePushLoadHelper(rvEmployees) { onPreFootRefreshed() }
        recyclerItemClickHelper = RecyclerViewClickHelper(baseContext, rvEmployees, 0, this, null, true)
        rvEmployees.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvEmployees.adapter = employeesAdapter

        navigateToActivityAdapter(CompanyActivityAdapter())
    }

    override fun onStart() {
        super.onStart()
        getActivedAdapter()?.onStart()
    }

    override fun onStop() {
        super.onStop()
        getActivedAdapter()?.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getActivedAdapter()?.onActivityResult(requestCode, resultCode)
    }

    override fun onBackPressed() {
        navigateBack()
    }

    @OnClick(R.id.ivBack)
    fun onBackClicked(){
        navigateBack()
    }

    @OnClick(R.id.tvCompany)
    fun onCompanyClicked(){
        // At the root level the stack size is 1, so tapping the company title does nothing rather
        // than closing the screen.
        if (activityAdapterStack.size > 1){
            navigateBack()
        }
    }

    @OnClick(R.id.llSearchBar)
    fun onSearchBarClicked(){
        // Ignores rapid repeated taps so the search screen is not opened twice.
        if (ClickUtil.isFastClick()) return

        val intent = Intent(this, EmployeeSearchActivity::class.java)
        intent.putExtra("COMPANY_ID", companyId)
        startActivity(intent)
    }

    override fun onHeadRefreshed() {
        getActivedAdapter()?.onHeadRefreshed()
    }

    override fun onFootRefreshed() {
        getActivedAdapter()?.onFootRefreshed()
    }

    fun onPreFootRefreshed(){
        getActivedAdapter()?.onPreFootRefreshed()
    }

    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        getActivedAdapter()?.onItemClicked(position)
    }

    fun onEmployeeEditClicked(position: Int){
        getActivedAdapter()?.onItemEditClicked(position)
    }

    fun updateView(professionList: List<Profession>?, friendsList: List<Friend>?){
        employeesAdapter.professionList = professionList
        employeesAdapter.friendsList = friendsList
        employeesAdapter.notifyDataSetChanged()

        // The empty placeholder shows only when the adapter reports zero rows from both the
        // profession and friend lists.
        llEmpty.visibility = if (employeesAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun handleEvent(event: Event) {
        // The refresh indicator is stopped before the top adapter sees any result, whether it
        // succeeded or failed.
        pushHelper.release()
        getActivedAdapter()?.handleEvent(event)
    }

    override fun handleError(throwable: Throwable) {
        pushHelper.release()
        getActivedAdapter()?.handleError(throwable)
    }

    fun getActivedAdapter(): BaseActivityAdapter?
            = if (activityAdapterStack.size > 0) activityAdapterStack.peek() else null

    fun navigateToActivityAdapter(adapter: BaseActivityAdapter){
        // The outgoing level loses its view but stays on the stack, so navigateBack can rebuild it
        // later.
        if (activityAdapterStack.size > 0) activityAdapterStack.peek().onDestroyView()
        activityAdapterStack.push(adapter)
        // The new level gets its view, then starts, then fills the list, in that order.
        adapter.onCreateView(this)
        adapter.onStart()
        adapter.updateView()
    }

    // Pops the current adapter; closes the activity once none is left
    fun navigateBack(){
        if (!activityAdapterStack.empty()) activityAdapterStack.pop().onDestroyView()
        // The revealed adapter gets its view back and starts again, so it reloads what the level
        // above may have changed (a profession renamed, hidden or deleted).
        if (activityAdapterStack.size > 0) activityAdapterStack.peek().apply { onCreateView(this@OrganizationActivity); onStart() }
        else finish()
    }

    /**
     * Exposes the base class's mPresenter as a nullable property.
     */
    val presenter: OrganizationPresenter?
        get() = mPresenter

    fun releasePush(){
        pushHelper.release()
    }
}
