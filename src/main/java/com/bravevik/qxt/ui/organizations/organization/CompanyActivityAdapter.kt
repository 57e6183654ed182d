/*
 * Drives the organization screen for one company. It reads the company id and name from the
 * launching intent, asks the activity's presenter for pages of professions and employees, and
 * passes both lists to the activity, which shows them as one list with professions first. Loading
 * is chained: professions are paged until their last page arrives, which starts employee page 1,
 * and footer refreshes continue whichever list still has pages. Results arrive through
 * handleEvent, which updates the page counters and lists before calling updateView. Item positions
 * count professions first, then employees offset by the profession count.
 */
package com.bravevik.qxt.ui.organizations.organization

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.organizations.employeeedit.EmployeeEditActivity
import com.bravevik.qxt.ui.organizations.employeesadd.EmployeesAddActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.dialog.SingleLineInputDialog

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class CompanyActivityAdapter : BaseActivityAdapter() {

    /**
     * -1 means the intent carried no id; onCreateView then finishes the activity.
     */
    private var companyId: Int = -1
    private var professionList = mutableListOf<Profession>()
    /**
     * Starting at pages 1 and current page 0 keeps current below pages before any load, so a
     * footer refresh would request page 1.
     */
    private var professionPages: Int = 1
    private var professionCurPage: Int = 0
    private var companyName: String? = null
    private var friendPages: Int = 1
    private var friendCurPage: Int = 0
    private var friendsList = mutableListOf<Friend>()

    var COLOR_BLUE = Color.BLUE
    var COLOR_GRAY = Color.GRAY
    /**
     * Set true by loadProfessions(1) and false by loadFriends; it is read only when a profession
     * page arrives, to drop the old professions before appending.
     */
    private var clearList: Boolean = false
    val PAGE_SIZE = 20

    override fun onCreateView(activity: OrganizationActivity) {
        super.onCreateView(activity)
        // Context.getColor exists from API 23 (M), so older devices go through Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            COLOR_BLUE = activity.getColor(R.color.textBlue)
            COLOR_GRAY = activity.getColor(R.color.textGray)
        } else {
            COLOR_BLUE = activity.resources.getColor(R.color.textBlue)
            COLOR_GRAY = activity.resources.getColor(R.color.textGray)
        }

        companyId = activity.intent.getIntExtra("COMPANY_ID", -1)
        companyName = activity.intent.getStringExtra("COMPANY_NAME")
        // Returning here keeps the view setup below from running without a company.
        if (companyId < 0) {
            ToastUtils.showToast("缺少参数")
            activity.finish()
            return
        }

        llProfession.visibility = View.GONE
        tvCompany.setTextColor(COLOR_GRAY)
        tvAddProfession.text = "添加专业"

        tvAddEmployee.setOnClickListener { onClicked(it) }
        tvAddProfession.setOnClickListener { onClicked(it) }

        tvCompany.text = companyName

        updateView()
    }

    override fun onStart() {
        super.onStart()

        // Every start reloads from page 1, which clears the professions on arrival and, once they
        // are complete, restarts employees from page 1.
        loadProfessions(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mActivity.get()?.mPresenter?.releaseAllApis()
    }

    override fun updateView() {
        mActivity.get()?.updateView(professionList, friendsList)
    }

    override fun onHeadRefreshed() {
        loadProfessions(1)
    }

    override fun onFootRefreshed() {
        // Example: with 3 employee pages and page 3 loaded, this reports the bottom, releases the
        // pull indicator and loads nothing.
        if (friendCurPage >= friendPages) {
            ToastUtils.showToast("已经滑动到底部")
            mActivity.get()?.releasePush()

            return
        }

        onPreFootRefreshed()
    }

    override fun onPreFootRefreshed() {
        // Professions are paged to the end before any further employee page is requested.
        if (professionCurPage < professionPages) {
            loadProfessions(professionCurPage + 1)
        } else if (friendCurPage < friendPages) {
            loadFriends(friendCurPage + 1)
        }
    }

    override fun onItemClicked(position: Int) {
        // Example: with 4 professions, position 5 maps to employee index 1 and opens that
        // employee's details.
        if (position < professionList.size) {
            mActivity.get()?.navigateToActivityAdapter(ProfessionActivityAdapter(professionList[position]))
        } else {
            mActivity.get()?.let {
                val friend = friendsList[position - professionList.size]
                val intent = Intent(it, FriendsDetailsActivity::class.java)
                intent.putExtra("FRIEND_USERID", friend.id)
                it.startActivity(intent)
            }
        }
    }

    override fun onItemEditClicked(position: Int) {
        // Only employee rows can be edited, so profession rows are ignored.
        if (position < professionList.size) {
            return
        }

        val index = position - professionList.size
        if (index < friendsList.size) {
            val friend = friendsList[index]

            mActivity.get()?.let {
                val intent = Intent(it, EmployeeEditActivity::class.java)
                intent.putExtra("FRIEND_USERID", friend.id)
                intent.putExtra("COMPANY_ID", companyId)
                it.startActivity(intent)
            }
        }
    }

    override fun handleEvent(event: Event) {
        // 5: profession list loaded, 1: profession added, 9: company employees loaded
        when (event.subType) {
            ProfessionModel.SubType.TYPE_GET_PROFESSION_LIST -> {
                handleProfessionLoadEvent(event)
            }

            ProfessionModel.SubType.TYPE_ADD_PROFESSION -> handleAddProfessionEvent(event)
            ProfessionModel.SubType.TYPE_GET_USERS_BY_COMPANY_ID -> handleFriendsLoadEvent(event)
        }
    }

    fun handleProfessionLoadEvent(event: Event) {
        val apiResponse = event.content as? ApiResponse<Page<Profession>>
        apiResponse?.also {
            if (it.code != 200) {
                ToastUtils.showToast("获取专业列表失败: ${it.msg}")
                return
            }

            if (clearList) {
                professionList.clear()
            }

            professionCurPage = it.data!!.current!!
            professionPages = it.data!!.pages!!
            professionList.addAll(it.data!!.records!!)

            // Once the last profession page is in, employees start at page 1; for example, current
            // 2 of 2 pages calls loadFriends(1).
            if (professionCurPage >= professionPages) {
                loadFriends(1)
            }

            updateView()
        }
    }

    fun handleFriendsLoadEvent(event: Event) {
        val apiResponse = event.content as? ApiResponse<Page<Friend>>
        apiResponse?.also {
            if (it.code != 200) {
                ToastUtils.showToast("获取员工列表失败: ${it.msg}")
                return
            }

            // Page 1 replaces the employee list, and later pages append to it.
            if (it.data!!.current == 1) {
                friendsList.clear()
            }

            friendCurPage = it.data!!.current!!
            friendPages = it.data!!.pages!!
            friendsList.addAll(it.data!!.records!!)

            updateView()
        }
    }

    fun handleAddProfessionEvent(event: Event) {
        val apiResponse = event.content as? ApiResponse<Boolean>
        apiResponse?.also {
            if (it.code != 200) {
                ToastUtils.showToast("添加专业失败: ${it.msg}")
                return
            }

            ToastUtils.showToast("添加成功")
            // Reloading from page 1 rebuilds the profession list so the new entry appears.
            loadProfessions(1)
        }
    }

    fun onClicked(view: View) {
        if (ClickUtil.isFastClick())
            return

        when (view.id) {
            R.id.tvAddEmployee -> addEmpolyees()
            R.id.tvAddProfession -> addProfession()
        }
    }

    override fun handleError(t: Throwable) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int) {

    }

    fun loadProfessions(pageNum: Int) {
        // Only a first-page load asks for the profession list to be cleared when the response
        // arrives.
        clearList = pageNum == 1
        mActivity.get()?.let {
            it.presenter?.getProfessionList(companyId, pageNum, PAGE_SIZE)
        }
    }

    fun loadFriends(pageNum: Int) {
        clearList = false
        mActivity.get()?.let {
            it.presenter?.getFriendsListByCompanyId(companyId, pageNum, PAGE_SIZE)
        }
    }

    fun addProfession() {
        mActivity.get()?.apply {
            SingleLineInputDialog(this, "", "添加专业", {
                StringInputFormater(it, 20)
            }, { name ->
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast("专业名称不能为空")
                } else {
                    // Only the company id and name are filled; the other fields are left null for
                    // the request.
                    val profession = Profession(null, companyId, name, null, null, null)
                    mActivity.get()?.presenter?.addProfession(profession)
                }
            }).also {
                it.show()
            }
        }
    }

    fun addEmpolyees() {
        mActivity.get()?.apply {
            val intent = Intent(this, EmployeesAddActivity::class.java)
            intent.putExtra("COMPANY_ID", companyId)
            intent.putExtra("COMPANY_NAME", companyName)
            intent.let { this.startActivity(it) }
        }
    }

}
