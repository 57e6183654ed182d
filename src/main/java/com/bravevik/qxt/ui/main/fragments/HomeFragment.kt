package com.bravevik.qxt.ui.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.event.CompanyEvent
import com.bravevik.qxt.ui.main.MainActivity
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页：当前公司的页面（简介、动态、专业、留言），公司在主页左侧菜单中切换。
 */
class HomeFragment : Fragment() {

    /**
     * The current company's pages, one line each, in the order of their tabs: page 3 is the
     * leave-message page that "home_current_page" 3 opens. A page whose class does not compile yet
     * stays commented out until it does.
     */
    private val pages: List<Pair<String, () -> Fragment>> = listOf(
            "简介" to { com.bravevik.qxt.ui.companyintro.IntroFragment() },
            "动态" to { com.bravevik.qxt.ui.dynamic.DynamicFragment() },
            "专业" to { com.bravevik.qxt.ui.profession.ProfessionFragment() },
            "留言" to { com.bravevik.qxt.ui.notices.companyleavemessage.CompanyLeaveMsgFragment() },
    )

    private var currentPage = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vpHome.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int) = pages[position].second()
            override fun getCount() = pages.size
            override fun getPageTitle(position: Int) = pages[position].first
        }
        vpHome.offscreenPageLimit = 3
        tlHome.setupWithViewPager(vpHome)
        vpHome.currentItem = currentPage
        tvCompanyMenu.setOnClickListener { (activity as MainActivity).openCompanyMenu() }
        // Sticky: the company chosen before this page existed is shown at once.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        if (view != null) vpHome.currentItem = page
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun switchCompany(event: CompanyEvent) {
        tvCompanyName.text = event.conpanyName
    }
}
