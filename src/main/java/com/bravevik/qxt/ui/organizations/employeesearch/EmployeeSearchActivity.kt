/*
 * Searches one company's employees by keyword and shows the matches in a paged list with
 * pull-to-refresh and load-more. Every trigger (screen start, text change, pull down, scroll near
 * the end) goes through searchFriends. searchFriends posts a delayed message, and the handler then
 * asks the presenter for a page of 20 using the formatter's keyword. The presenter answers through
 * onEmployeesSearch, which replaces or extends employeesList according to the shared clearList
 * flag, records the paging state and hands the list to the adapter. Tapping a row opens the
 * contact details screen, and the adapter's edit action opens the employee edit screen.
 */
package com.bravevik.qxt.ui.organizations.employeesearch

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick
import butterknife.OnTextChanged

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.ui.organizations.employeeedit.EmployeeEditActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.addWithDuplicateRemoval
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_employee_search.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

/** 类说明：搜索员工的活动，显示所有匹配搜索条件的员工
 */
class EmployeeSearchActivity : MVPBaseActivity<EmployeeSearchConstract.View, EmployeeSearchPresenter>(), EmployeeSearchConstract.View, PushToRefreshHelper.IListener,
	RecyclerViewClickHelper.OnRecyclerViewItemClicked {

	/**
	 * Only one message of this kind is meant to be pending; searchFriends and onDestroy both
	 * remove it by this code.
	 */
	private val MSG_START_SEARCH = 1

	//活动数据
	private var companyId = -1
	//员工列表
	private val employeesList = mutableListOf<Friend>()
	//Adapter
	private lateinit var employeesAdapter : EmployeesAdapter

	//handler, 用于延时发起网络请求，防止用户输入过程的无线查询
	@SuppressLint("HandlerLeak")
	private val handler = object : Handler(){
		// arg1 carries the page number and a nonzero arg2 means replace the list, as packed by
		// searchFriends.
		override fun handleMessage(msg: Message?) {
			when(msg?.what){
				MSG_START_SEARCH -> {
					// The flag is kept in a field because the result arrives later in
					// onEmployeesSearch; e.g. searchFriends(3, false) gives arg2 0, so page 3 is
					// appended.
					clearList = msg!!.arg2 != 0
					keywordsFormater.value.let {
						mPresenter.searchEmployees(companyId, it, msg.arg1, 20)
					}
				}
				else -> super.handleMessage(msg)
			}
		}
	}

	private lateinit var keywordsFormater : StringInputFormater
	/**
	 * Starts at 0 against totalPages 1, so the first load-more check (0 < 1) still lets a request
	 * through.
	 */
	private var currentPage = 0
	private var totalPages = 1
	/**
	 * Set by the handler when a search fires and read when a result arrives; the most recently
	 * fired search decides how the next result is merged.
	 */
	private var clearList = false

	//定制下拉刷新视图
	private lateinit var pushHelper: PushToRefreshHelper

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_employee_search)

		//接收数据
		companyId = intent.getIntExtra("COMPANY_ID", -1)
		// A missing extra reads as -1 and closes the screen; return skips all of the view setup
		// below.
		if(companyId < 0){
			ToastUtils.showToast("缺少参数")
			finish()
			return
		}

		//设置列表Adapter
		rvEmployees.layoutManager = LinearLayoutManager(this.baseContext, RecyclerView.VERTICAL, false)
		employeesAdapter = EmployeesAdapter(this.baseContext)
		// The adapter reports the edited row's position, which may be null.
		employeesAdapter.onItemEdit = this@EmployeeSearchActivity::onItemEdit
		rvEmployees.adapter = employeesAdapter

		//下拉刷新
		pushHelper = PushToRefreshHelper(pvEmployees, true, true, this@EmployeeSearchActivity)
		//列表点击处理
		RecyclerViewClickHelper(this.baseContext, rvEmployees, 0, this, null, true)
		//处理上拉加载更多
		PrePushLoadHelper(rvEmployees, this@EmployeeSearchActivity::onPreFootRefreshed)

		//关键词输入框处理
		keywordsFormater = StringInputFormater(etSearch, 50)

		setListener()
	}

	override fun onStart() {
		super.onStart()
		// Reloads page 1 each time the screen becomes visible, so changes made in the edit screen
		// show up on return.
		searchFriends(1, true)
	}

	override fun onDestroy() {
		super.onDestroy()
		//尚未发起的延时搜索要清除
		handler.removeMessages(MSG_START_SEARCH)
	}

	// ############################# 初始化 ###################################################################
	//#######################################################################################################

	//#######################################################################################################
	// ############################# 事件处理 ################################################################
	//返回键
	@OnClick(R.id.tvToolbarBack)
	fun onBackClicked(){
		finish()
	}

	//搜索关键词发生变化
	@OnTextChanged(R.id.etSearch)
	fun onKeywordsChanged(){
		// Each keystroke restarts the 100 ms timer, so only the text left after a pause is
		// searched.
		searchFriends(1, true)
	}

	//下拉刷新
	override fun onHeadRefreshed() {
		//重新获取
		searchFriends(1, true)
	}

	//上拉加载更多
	override fun onFootRefreshed() {
		//已经滑动到底部，显示提示
		if(currentPage >= totalPages){
			// The last page is already loaded.
			ToastUtils.showToast("已经滑动到底部")
			//上拉更新结束，否则转圈会一直持续直到timeout
			pushHelper.release()
			return
		}

		// Shares the page check and the next-page request with the early load trigger.
		this.onPreFootRefreshed()
	}

	/**
	 * Also called by PrePushLoadHelper before the user reaches the bottom, so it returns silently
	 * at the last page; e.g. currentPage 2 of 5 requests page 3 and keeps the rows.
	 */
	private fun onPreFootRefreshed(){
		if(currentPage >= totalPages){
			return
		}

		//加载下一页, 保留原来数据
		searchFriends(currentPage+1, false)
	}

	//点击列表事件
	override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
		//点击列表项，转向联系人详情
		val friend = employeesList[position]
		// position indexes employeesList directly, which is the list last given to the adapter.
		Intent(this, FriendsDetailsActivity::class.java).apply {
			putExtra("FRIEND_USERID", friend.id)
			startActivity(this)
		}
	}

	//Edit
	private fun onItemEdit(position: Int?){
		if(position == null) return

		//点击列表项，转向员工编辑活动
		val friend = employeesList[position]
		Intent(this, EmployeeEditActivity::class.java).apply {
			putExtra("FRIEND_USERID", friend.id)
			putExtra("COMPANY_ID", companyId)
			startActivity(this)
		}
	}

	// ############################# 事件处理 ################################################################
	//#######################################################################################################


	//#######################################################################################################
	// ############################# Presenter回调 ##########################################################

	//搜索到员工数据
	override fun onEmployeesSearch(page: Page<Friend>) {
		// The refresh indicator is stopped first, whatever the result holds.
		pushHelper.release()

		if(clearList) employeesList.clear()
		// current, pages and records are forced non-null, so a page missing any of them throws
		// here.
		currentPage = page.current!!
		totalPages = page.pages!!
		// Rows are merged by id, so a record that shows up again on a later page is not listed
		// twice.
		employeesList.addWithDuplicateRemoval(page.records!!) { sameObj, newObj -> sameObj.id == newObj.id }
		//显示空数据View
		if(employeesList.isEmpty()){
			llNullDataView.visibility = View.VISIBLE
		}else{
			llNullDataView.visibility = View.GONE
		}


		updateView()
	}

	//搜索员工失败
	override fun onEmployeesSearchFailed(msg: String?) {
		// The existing rows stay on screen after a failure.
		ToastUtils.showToast("加载失败 $msg")

		pushHelper.release()
	}

	//网络连接错误
	override fun onApiException() {
		pushHelper.release()
	}

	// ############################# Presenter回调 ##########################################################
	//#######################################################################################################


	//#######################################################################################################
	//API

	//搜索用户
	private fun searchFriends(pageNum: Int, clearList: Boolean){
		//取消原来的延时处理
		handler.removeMessages(MSG_START_SEARCH)
		//延时100毫秒，再发起搜索请求
		val msg = handler.obtainMessage(MSG_START_SEARCH).apply{
			arg1 = pageNum
			arg2 = if(clearList) 1 else 0
		}
		// Sends the request only if no newer search replaces this message within 100 ms.
		handler.sendMessageDelayed(msg, 100)
	}

	//命令数据发生变化后手动调用来更新视图
	private fun updateView(){
		// The same list instance is assigned each time the data changes.
		employeesAdapter.data = employeesList
	}

	fun setListener(){
		//输入法回车键: 直接消费该事件
		etSearch.setOnEditorActionListener { _, _, event ->
			var consumed = false
			// Only an Enter key event is consumed; other editor actions return false and keep
			// their default handling.
			if (event != null) {
				if(event.keyCode == KeyEvent.KEYCODE_ENTER){
					consumed = true
				}
			}
			consumed
		}
	}

}
