/*
 * Drives the organization screen while it shows one profession. onCreateView sets the text colours
 * and reads the company id from the intent, closing the screen if the id is missing. It then wires
 * the two buttons and shows the profession name. Members of the profession are loaded page by page
 * through the activity's presenter. Answers come back as events in handleEvent, and
 * onFriendsLoaded appends them, or replaces the list, before pushing it to the activity.
 * clearList, currentPage and totalPages link each request to the next answer. Clicks open friend
 * selection, profession settings, friend details or employee edit screens, and their results
 * either reload the list or leave the screen.
 */
package com.bravevik.qxt.ui.organizations.organization

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.AddEmployeesToProfessionAction
import com.bravevik.qxt.ui.organizations.employeeedit.EmployeeEditActivity
import com.bravevik.qxt.ui.organizations.professionsetting.ProfessionSettingActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.ToastUtils

class ProfessionActivityAdapter(
        val profession: Profession
): BaseActivityAdapter() {
    /**
     * Request codes matched in onActivityResult to tell the settings screen from the employee
     * picker.
     */
    val REQ_CODE_EDIT_PROFESSION = 0
    val REQ_CODE_ADD_EMPLOYEES = 1

    /**
     * These start as platform colours and are replaced by the app's text colours in onCreateView.
     */
    var COLOR_BLUE = Color.BLUE
    var COLOR_GRAY = Color.GRAY

    private val friendsList = mutableListOf<Friend>()
    private var clearList = false
    /**
     * Both are taken from the last Page answer. Starting at 0 and 1 lets an early foot refresh
     * still request page 1.
     */
    private var currentPage = 0
    private var totalPages = 1
    private var companyId = -1

    override fun onCreateView(activity: OrganizationActivity) {
        super.onCreateView(activity)

        // Context.getColor exists from API 23; older versions use the Resources call.
        if (Build.VERSION.SDK_INT >= 23) {
            COLOR_BLUE = activity.getColor(R.color.textBlue)
            COLOR_GRAY = activity.getColor(R.color.textGray)
        } else {
            COLOR_BLUE = activity.resources.getColor(R.color.textBlue)
            COLOR_GRAY = activity.resources.getColor(R.color.textGray)
        }

        companyId = activity.intent.getIntExtra("COMPANY_ID", -1)
        // -1 is the default when the extra is absent, so any negative id ends the screen before
        // any view is wired.
        if (companyId < 0){
            ToastUtils.showToast("缺少参数")
            activity.finish()
            return
        }

        tvCompany.setTextColor(COLOR_BLUE)

        llProfession.visibility = View.VISIBLE
        tvAddEmployee.setOnClickListener {
            onClick(it)
        }
        tvAddProfession.text = "专业设置"
        tvAddProfession.setOnClickListener {
            onClick(it)
        }

        tvProfessionName.text = profession.major
        updateView()
    }

    override fun onStart() {
        super.onStart()
        // Every start reloads from page 1 with clearing, so coming back from another screen shows
        // the current members.
        loadFriends(1, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mActivity.get()?.apply { mPresenter?.releaseAllApis() }
    }

    override fun updateView() {
        // Hands the whole current list to the activity, with null as the first argument.
        mActivity.get()?.apply { updateView(null, friendsList) }
    }

    override fun handleEvent(event: Event) {
        // 8: the people of a profession; a late answer with the company's people or professions is not this page's.
        if (event.subType != ProfessionModel.SubType.TYPE_GET_USERS_BY_PROFESSION_ID) return
        when(val content = event.content) {
            is ApiResponse<*> -> {
                // A non-200 answer shows the server message and leaves the list and paging
                // unchanged.
                if (content.code != 200) {
                    ToastUtils.showToast("获取员工列表失败 ${content.msg}")
                } else {
                    // A people answer with code 200 is a Page<Friend>.
                    onFriendsLoaded(content.data as Page<Friend>)
                }
            }
        }
    }

    override fun handleError(t: Throwable) {
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.tvAddEmployee -> {
                mActivity.get()?.apply {
                    val intent = Intent(this, FriendSelectActivity::class.java).apply {
                        putExtra("TITLE", "选择")
                        // profession.cId and profession.id are asserted non-null here and throw if
                        // either is missing.
                        putExtra("ACTION", AddEmployeesToProfessionAction(profession.cId!!, profession.id!!, profession.major))
                    }
                    startActivityForResult(intent, REQ_CODE_ADD_EMPLOYEES)
                }
            }

            R.id.tvAddProfession -> {
                // Only the settings button is guarded against fast repeated taps.
                if(ClickUtil.isFastClick())
                    return

                mActivity.get()?.apply {
                    val intent = Intent(this, ProfessionSettingActivity::class.java).apply {
                        putExtra("PROFESSION_ID", profession.id)
                    }
                    startActivityForResult(intent, REQ_CODE_EDIT_PROFESSION)
                }
            }
        }
    }

    override fun onHeadRefreshed() {
        loadFriends(1, true)
    }

    override fun onFootRefreshed() {
        // Example: after page 3 of 3 loads, currentPage 3 >= totalPages 3, so no request is sent;
        // a toast is shown and releasePush ends the pull.
        if (currentPage >= totalPages) {
            ToastUtils.showToast("已经滑动到底部")
            // 停止下拉加载
            mActivity?.get()?.apply {
                releasePush()
            }
            return
        }

        onPreFootRefreshed()
    }

    override fun onPreFootRefreshed() {
        // This override can be entered without going through onFootRefreshed, so it repeats the
        // bound check.
        if (currentPage >= totalPages) {
            return
        }

        loadFriends(currentPage + 1, false)
    }

    // 点击员工item，查看员工名片信息
    override fun onItemClicked(position: Int) {
        mActivity?.get()?.apply {
            // The position indexes friendsList, the same list last handed to the activity in
            // updateView.
            val friend = friendsList[position]
            val intent = Intent(this, FriendsDetailsActivity::class.java).apply {
                putExtra("FRIEND_USERID", friend.id)
            }
            startActivity(intent)
        }
    }

    // 任免员工
    override fun onItemEditClicked(position: Int) {
        // Positions past the end of the list are ignored.
        if(position < friendsList.size) {
            val friend = friendsList[position]
            mActivity.get()?.apply {
                val intent = Intent(this, EmployeeEditActivity::class.java).apply {
                    putExtra("FRIEND_USERID", friend.id)
                    putExtra("COMPANY_ID", companyId)
                }
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == REQ_CODE_EDIT_PROFESSION) {
            // A deleted profession sends the screen back instead of reloading it; any other result
            // from settings does nothing.
            if (resultCode == ProfessionSettingActivity.RESULT_DELETE_PROFESSION) {
                // 返回上个页面
                mActivity.get()?.apply { navigateBack() }
                return
            }
        } else if (requestCode == REQ_CODE_ADD_EMPLOYEES) {
            // Any result from the picker, including a cancel, reloads from page 1.
            loadFriends(1, true)
        }
    }

    fun onFriendsLoaded(page: Page<Friend>) {
        // The flag comes from the request made just before this answer. Page-1 loads set it, so 20
        // shown members plus a head refresh stay 20, while a foot refresh appends page 2 and gives
        // 40.
        if (clearList) {
            friendsList.clear()
        }

        // records, current and total must all be present, or the !! throws.
        friendsList.addAll(page.records!!)
        currentPage = page.current!!
        totalPages = page.total!!

        updateView()
    }

    fun loadFriends(pageNum: Int, clearList: Boolean) {
        // The flag is stored rather than passed because the answer arrives later in handleEvent; a
        // newer call overwrites it for any answer still pending.
        this.clearList = clearList
        mActivity.get()?.apply {
            // Requests pages of 20 members.
            mPresenter?.getFriendsListByProfessionId(profession.id!!, pageNum, 20)
        }
    }
}
