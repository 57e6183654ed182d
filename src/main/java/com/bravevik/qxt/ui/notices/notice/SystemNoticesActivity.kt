package com.bravevik.qxt.ui.notices.notice

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import butterknife.OnClick
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.SystemNotice
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.NewMessageUtils
import com.bravevik.qxt.utils.PreferencesUtil
import kotlinx.android.synthetic.main.activity_system_notices.*

class SystemNoticesActivity : MVPBaseActivity<SystemNoticesConstract.View
        ,SystemNoticesPresenter>() ,SystemNoticesConstract.View {

    lateinit var noticesAdapter: NoticesPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_notices)

        // The order must match the adapter: index 0 is leave messages, index 1 is system notices.
        val tablist = listOf(*"我的留言,系统消息".split(",").toTypedArray())
        tablist.forEach { title ->
            tlNotices.addTab(tlNotices.newTab().setText(title))
        }
        noticesAdapter = NoticesPagerAdapter(supportFragmentManager, tablist)

        vpNotices.adapter = noticesAdapter
        tlNotices.setupWithViewPager(vpNotices)

        //最初初始状态
        setDotState()

        // The "notice" extra opens the system-notice page and clears its flag; otherwise the
        // leave-message flag is cleared.
        if (intent.getBooleanExtra("notice", false)) {
            //点击系统消息进入
            PreferencesUtil(this).saveValue("sp_notice", false)
            // Set before the listener is attached, so this switch does not reach onPageSelected.
            vpNotices.currentItem = 1
        } else {
            PreferencesUtil(this).saveValue("notice_mine_leave_message", false)
        }

        //设置ViewPager的页面改变监听器
        setViewPagerListener()

    }

    override fun onStart() {
        super.onStart()
        // Reloads every time the screen becomes visible, including when the user returns from
        // another screen.
        mPresenter.loadSystemNotices()
    }

    @OnClick(R.id.ibNoticesBack)
    fun onBack() {
        finish()
    }

    override fun onSystemNoticesLoad(page: Page<SystemNotice>) {

        val lastNotice = page.records?.firstOrNull()

        NewMessageUtils.getLastReadTime("SYSTEM_NOTICES",context)
    }

    /**
     * 设置状态
     */
    fun setDotState() {
        // Each dot shows only when its flag is stored as true; a missing flag counts as false.
        val preUtil = PreferencesUtil(this)
        val isLeaveMessage = preUtil.getBoolean("notice_mine_leave_message", false)
        if (isLeaveMessage) {
            vNewLeaveMessages.visibility = View.VISIBLE
        } else {
            vNewLeaveMessages.visibility = View.GONE
        }
        val isSystemNotice = preUtil.getBoolean("sp_notice", false)
        if (isSystemNotice) {
            vNewSystemNotices.visibility = View.VISIBLE
        } else {
            vNewSystemNotices.visibility = View.GONE
        }
    }

    /**
     * 设置ViewPager的页面改变监听器
     */
    fun setViewPagerListener() {
        vpNotices.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Selecting a page marks it read by clearing its flag and hiding its dot. Any position
            // other than 0 counts as the system-notice page.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    PreferencesUtil(this@SystemNoticesActivity).saveValue("notice_mine_leave_message", false)
                    vNewLeaveMessages.visibility = View.GONE
                } else {
                    PreferencesUtil(this@SystemNoticesActivity).saveValue("sp_notice", false)
                    vNewSystemNotices.visibility = View.GONE
                }
            }
        })
    }
}
