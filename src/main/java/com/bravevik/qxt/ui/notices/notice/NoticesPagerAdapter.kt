/*
 * Supplies the two pages of a notices pager. Position 0 is a leave-message fragment given a
 * "my_notice" argument set to true, and position 1 is a system-notice fragment. Each fragment is
 * built lazily on its first request and then reused for the adapter's lifetime.
 */
package com.bravevik.qxt.ui.notices.notice

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bravevik.qxt.ui.notices.leavemessagefragment.LeaveMessageFragment
import com.bravevik.qxt.ui.notices.systemnoticefragment.SystemNoticeFragment

class NoticesPagerAdapter(fm: FragmentManager, val pageTitle: List<String>) : FragmentPagerAdapter(fm) {

    protected val leaveMessageFragment: LeaveMessageFragment by lazy {
        LeaveMessageFragment().apply {
            arguments = Bundle().apply {
                putBoolean("my_notice", true)
            }
        }
    }

    protected val systemNoticesFragment: SystemNoticeFragment by lazy {
        SystemNoticeFragment()
    }

    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> leaveMessageFragment
            1 -> systemNoticesFragment
            else -> throw IllegalArgumentException("invalid position $position")
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are looked up by position, so pageTitle needs at least two entries or this
        // throws.
        return pageTitle[position]
    }

    override fun getCount(): Int = 2
}
