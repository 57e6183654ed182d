/*
 * Lets the user choose which professions one employee has within one company, then submits the
 * chosen ids. The activity asks the presenter for two things: the company's profession list, 100
 * per page, and the professions the employee already has, whose ids seed the checked set. Results
 * come back through the View callbacks, which fill professionList and checkedProfessionIds and
 * then redraw through updateView. Taps toggle ids, pulling down reloads page one, reaching the
 * bottom appends the next page, and the finish button sends the checked ids and closes the screen
 * once the edit succeeds.
 */
package com.bravevik.qxt.ui.organizations.professionselect

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PrePushLoadHelper
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.dialog.SingleLineInputDialog

import kotlinx.android.synthetic.main.activity_profession_select.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class ProfessionSelectActivity : MVPBaseActivity<ProfessionSelectConstract.View, ProfessionSelectPresenter>(), ProfessionSelectConstract.View, PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    /**
     * Ids currently ticked, seeded from the employee's existing professions and then changed by
     * item taps.
     */
    private val checkedProfessionIds = mutableListOf<Int>()
    /**
     * Professions accumulated over the loaded pages in response order; click positions index
     * straight into this list.
     */
    private val professionList = mutableListOf<Profession>()

    private lateinit var professionsAdapter: ProfessionCheckableAdapter
    private lateinit var pushHelper: PushToRefreshHelper

    /**
     * Set once the employee's own professions have arrived; until then taps are rejected, and
     * every clearing reload asks for them again.
     */
    private var employeeProfessionListLoaded = false // 员工专业加载完成
    /**
     * Holds the mode of the most recent list request, so onProfessionsLoad knows whether to
     * replace the list or append to it.
     */
    private var clearList = false // 是否清空已加载数据
    /**
     * Paging state from the last loaded page; with the starting values 0 and 1, reaching the
     * bottom before the first response requests page 1.
     */
    private var currentPage = 0
    private var totalPages = 1

    private var mCompanyId = -1
    private var mUserId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profession_select)

        mCompanyId = intent.getIntExtra("COMPANY_ID", -1)
        mUserId = intent.getIntExtra("FRIEND_USERID", -1)
        // Both ids are required; with either missing, the screen closes.
        if (mCompanyId < 0 || mUserId < 0) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvProfessions.layoutManager = layoutManager
        professionsAdapter = ProfessionCheckableAdapter(baseContext)
        rvProfessions.adapter = professionsAdapter

        pushHelper = PushToRefreshHelper(pvProfessions, refreshHead = true, refreshFoot = true, listener = this)
        // The click and near-bottom helpers are not stored; both are built around rvProfessions,
        // and the near-bottom helper calls onPreFootRefresh.
        RecyclerViewClickHelper(this.baseContext, rvProfessions, 1, this)
        PrePushLoadHelper(rvProfessions, ::onPreFootRefresh)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen reloads page one and replaces the list.
        loadProfession(1, true)
    }

    @OnClick(R.id.ibBack)
    fun onBack() {
        finish()
    }

    @OnClick(R.id.btFinish)
    fun onFinishClicked() {
        // Sends a copy of the checked ids; the screen closes only when
        // onEmployeeProfressionListEdit reports success.
        mPresenter.editEmployeeProfessionList(mUserId, mCompanyId, checkedProfessionIds.toList())
    }

    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        // Position -1 opens the add dialog instead of toggling a row.
        if (position == -1) {
            doAddProfession()
        } else {
            // Employee ids are appended when they arrive, so toggling before then would mix the
            // user's taps with the seed set.
            if (!employeeProfessionListLoaded) {
                ToastUtils.showToast("数据未加载, 请刷新后重试")
                return
            }

            val profession = professionList[position]
            if (isChecked(profession)) {
                // Walks backwards so that removeAt does not shift entries not yet visited, and
                // removes every copy of the id.
                for (i in checkedProfessionIds.size - 1 downTo 0) {
                    if (profession.id == this.checkedProfessionIds[i]) {
                        this.checkedProfessionIds.removeAt(i)
                    }
                }
            } else {
                // Throws if the listed profession has no id.
                this.checkedProfessionIds.add(profession.id!!)
            }
            updateView()
        }
    }

    override fun onHeadRefreshed() {
        loadProfession(1, true)
    }

    override fun onFootRefreshed() {
        // Example: at page 3 of 3 the spinner stops with a notice; at page 2 of 3, page 3 is
        // requested and appended.
        if (currentPage >= totalPages) {
            ToastUtils.showToast("已经滑动到底部")
            pushHelper.release()
        } else {
            onPreFootRefresh()
        }
    }

    override fun onProfessionsLoad(page: Page<Profession>) {
        pushHelper.release()
        // Clearing happens when the response arrives, not when the request is sent, so the old
        // rows stay visible during a reload.
        if (clearList) {
            professionList.clear()
        }

        // A null current, pages or records field throws here.
        currentPage = page.current!!
        totalPages = page.pages!!
        professionList += page.records!!
        updateView()
    }

    override fun onProfessionLoadFailed(msg: String?) {
        pushHelper.release()
        ToastUtils.showToast("加载失败 $msg")
    }

    override fun onProfessionAdd() {
        ToastUtils.showToast("添加成功")
        // Reloads from page one so that the new profession shows up.
        loadProfession(1, true)
    }

    override fun onProfessionAddFailed(msg: String?) {
        ToastUtils.showToast("添加失败 $msg")
    }

    override fun onEmployeeProfessionListLoad(page: Page<Profession>) {
        pushHelper.release()
        employeeProfessionListLoaded = true
        // Appends without clearing; once this has succeeded, the loaded flag stops loadProfession
        // from asking again.
        checkedProfessionIds += page.records!!.map {
            it.id!!
        }
        updateView()
    }

    override fun onEmployeeProfessionListLoadFailed(msg: String?) {
        pushHelper.release()
        ToastUtils.showToast("加载失败: $msg")
    }

    override fun onEmployeeProfressionListEdit() {
        ToastUtils.showToast("修改成功")
        finish()
    }

    override fun onEmployeeProfessionListEditFailed(msg: String?) {
        ToastUtils.showToast("修改失败 $msg")
    }

    override fun onApiException() {
        pushHelper.release()
    }

    /**
     * Page numbers start at 1; clearList true means the response replaces professionList rather
     * than extending it.
     */
    private fun loadProfession(pageNum: Int, clearList: Boolean) {
        if (clearList && !employeeProfessionListLoaded) { // 需要更新数据，要先加载员工拥有职业列表
            mPresenter.loadEmployeeProfessionList(mUserId, mCompanyId)
        }
        this.clearList = clearList
        mPresenter.loadProfessionList(mCompanyId, pageNum, 100)
    }

    private fun doAddProfession() {
        SingleLineInputDialog(
                this, "", "添加专业",
                { StringInputFormater(it, 20) },
                { userInput ->
                    if (TextUtils.isEmpty(userInput))
                        ToastUtils.showToast("专业名称不能为空")
                    else {
                        // The new profession carries the company id and the typed name, with its
                        // id left null.
                        val profession = Profession(null, mCompanyId, userInput, null, null, false)
                        mPresenter.addProfession(profession)
                    }
                }
        ).show()
    }
    /**
     * Passes the shared lists to the adapter and shows the count on the finish button: 3 checked
     * ids give the base label followed by (3), and an empty set shows the bare label.
     */
    private fun updateView() {
        professionsAdapter.checkedIds = checkedProfessionIds
        professionsAdapter.data = professionList
        if (checkedProfessionIds.size > 0) {
            btFinish.text = "完成(${checkedProfessionIds.size})"
        } else {
            btFinish.text = "完成"
        }
    }

    /**
     * Linear scan; a profession whose id is null never matches, since the list holds only non-null
     * Ints.
     */
    private fun isChecked(profession: Profession): Boolean {
        for (professionId in checkedProfessionIds) {
            if (profession.id == professionId) return true
        }
        return false
    }

    /**
     * Also called by the near-bottom helper; it does nothing once the last page is loaded, and
     * otherwise appends the next page.
     */
    fun onPreFootRefresh() {
        if (currentPage >= totalPages) return
        loadProfession(currentPage + 1, false)
    }

}
