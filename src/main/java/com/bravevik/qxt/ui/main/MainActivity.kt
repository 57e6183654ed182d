package com.bravevik.qxt.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.Version
import com.bravevik.qxt.beans.event.CompanyEvent
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.models.VersionModel
import com.bravevik.qxt.utils.PackageUtils
import com.hyphenate.chat.EMClient
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import update.UpdateAppUtils

/**
 * 主页：首页、会话、通讯录、我的四个页面和底部的标签栏；左侧菜单是公司列表，选中的公司以粘性
 * CompanyEvent 发给首页的各个页面。
 */
class MainActivity : AppCompatActivity(), EventReceiver {

    private lateinit var fragmentsAdapter: MainFragmentsAdapter
    private val companyModel = CompanyModel()
    private val versionModel = VersionModel()
    private val tabs by lazy { listOf<TextView>(tvHomeTab, tvChatTab, tvFriendsTab, tvMineTab) }

    // A company chosen in the menu or asked for by the intent is not replaced by the user's own one.
    private var companyChosen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventManager.eventBus.register(this)

        fragmentsAdapter = MainFragmentsAdapter(supportFragmentManager)
        vpMain.adapter = fragmentsAdapter
        vpMain.offscreenPageLimit = 3
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { setCurrentPage(index) } }
        setCurrentPage(MainFragmentsAdapter.HOME)
        rvCompanyList.layoutManager = LinearLayoutManager(this)

        handleIntent(intent)
        companyModel.getCompanys()
        companyModel.getUserCompanyInfoPages(1, 10, true)
        versionModel.getLastVersionByAppPages(PackageUtils.getAppName(this)!!)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        refreshNewMessageCount()
    }

    override fun onDestroy() {
        EventManager.eventBus.unregister(this)
        EventBus.getDefault().removeStickyEvent(CompanyEvent::class.java)
        companyModel.releaseAll()
        versionModel.releaseAll()
        super.onDestroy()
    }

    private fun handleIntent(intent: Intent) {
        val companyId = intent.getIntExtra("COMPANY_ID", -1)
        if (companyId != -1) {
            companyChosen = true
            CompanyListAdapter.defaultId = companyId.toString()
            CompanyModel.companyList?.find { it.id == companyId }?.let { CompanyModel.currentCompany = it }
            EventBus.getDefault().postSticky(CompanyEvent(companyId, intent.getStringExtra("COMPANY_NAME")))
        }
        if (intent.hasExtra("home_current_page")) {
            setCurrentPage(MainFragmentsAdapter.HOME)
            fragmentsAdapter.homeFragment.setCurrentPage(intent.getIntExtra("home_current_page", 0))
        }
        if (intent.hasExtra("current_page")) {
            setCurrentPage(intent.getIntExtra("current_page", MainFragmentsAdapter.HOME))
        }
    }

    fun setCurrentPage(page: Int) {
        vpMain.currentItem = page
        tabs.forEachIndexed { index, tab ->
            tab.setTextColor(ContextCompat.getColor(this, if (index == page) R.color.colorPrimary else R.color.textGray))
        }
    }

    fun openCompanyMenu() {
        dlMain.openDrawer(GravityCompat.START)
    }

    /**
     * 未读消息数，显示在会话标签上
     */
    fun refreshNewMessageCount() {
        val count = EMClient.getInstance().chatManager().allConversations.values.sumBy { it.unreadMsgCount }
        tvUnreadCount.text = if (count > 99) "99+" else count.toString()
        tvUnreadCount.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * Makes the company current and tells the company pages, once per change.
     */
    private fun onCompanySelected(company: Company) {
        CompanyModel.currentCompany = company
        if (EventBus.getDefault().getStickyEvent(CompanyEvent::class.java)?.id != company.id) {
            EventBus.getDefault().postSticky(CompanyEvent(company.id, company.name))
        }
    }

    private fun selectCompany(company: Company) {
        CompanyListAdapter.defaultId = company.id.toString()
        onCompanySelected(company)
        // Rebinding highlights the row of the current company.
        rvCompanyList.adapter?.notifyDataSetChanged()
    }

    private fun onCompanyListLoaded() {
        val companies = CompanyModel.companyList ?: return
        rvCompanyList.adapter = object : CompanyListAdapter(this@MainActivity, companies) {
            override fun clickCallback(item: Company, isClose: Boolean) {
                onCompanySelected(item)
                if (isClose) {
                    companyChosen = true
                    dlMain.closeDrawers()
                }
            }
        }
        val shownId = CompanyListAdapter.defaultId ?: CompanyModel.myCompanyUserInfo?.companyId
        (companies.find { it.id.toString() == shownId } ?: CompanyModel.currentCompany)?.let { selectCompany(it) }
    }

    /**
     * The company the user belongs to is shown first, unless another one was chosen.
     */
    private fun onMyCompanyLoaded() {
        if (companyChosen) return
        val myCompanyId = CompanyModel.myCompanyUserInfo?.companyId ?: return
        CompanyModel.companyList?.find { it.id.toString() == myCompanyId }?.let { selectCompany(it) }
    }

    private fun onVersionLoaded(response: ApiResponse<*>?) {
        val version = (if (response?.code == 200) response.data else null) as? Version ?: return
        val address = version.address
        if (address.isNullOrEmpty() || PackageUtils.getVersionCode(this) >= version.versionCode ?: 0) return
        UpdateAppUtils.getInstance()
                // An address that does not start with http is a path on the server.
                .apkUrl(if (address.startsWith("http")) address else ApiManager.baseUrl + "/" + address)
                .updateTitle("发现新版本" + version.versionName)
                .updateContent(version.description ?: "")
                .update()
    }

    private fun showConferenceInvitation(msgId: String) {
        val message = EMClient.getInstance().chatManager().getMessage(msgId) ?: return
        AlertDialog.Builder(this)
                .setTitle("会议邀请")
                .setMessage("收到视频会议邀请，是否加入？")
                .setPositiveButton("加入") { _, _ ->
                    CallingUtils.startConference(this, message.getStringAttribute("conference_id"),
                            message.getStringAttribute("conference_passwd"), message, message.conversationId())
                }
                .setNegativeButton("忽略", null)
                .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun handleEvent(event: Event) {
        // The sub types of the three senders overlap, so the sender is matched first.
        when (event.from) {
            companyModel -> when (event.subType) {
                CompanyModel.SubType.TYPE_COMPANY_LIST -> onCompanyListLoaded()
                CompanyModel.SubType.GET_USER_COMPANY_INFO_PAGES -> onMyCompanyLoaded()
            }
            versionModel -> onVersionLoaded(event.content as? ApiResponse<*>)
            EMHelper -> when (event.subType) {
                EMHelper.SUBTYPE_REFRESH_CONVERSATION -> refreshNewMessageCount()
                EMHelper.SUBTYPE_RECEIVE_CONFERENCE_INVITATION -> showConferenceInvitation(event.content as String)
            }
        }
    }

    override fun handleError(throwable: Throwable) {
    }
}
