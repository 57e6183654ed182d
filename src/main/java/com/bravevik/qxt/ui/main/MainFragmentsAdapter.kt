/*
 * Serves the four main-screen pages by position, with the HOME to MINE constants (0 to 3) as page
 * indices. Each fragment is created lazily on its first request, and later calls return that same
 * instance. getCount has to stay equal to the number of positions that getItem handles.
 */
package com.bravevik.qxt.ui.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bravevik.qxt.ui.main.fragments.HomeFragment
import com.bravevik.qxt.ui.main.fragments.MineFragment
import com.bravevik.qxt.ui.main.fragments.chatlist.ChatListFragment
import com.bravevik.qxt.ui.main.fragments.friends.FriendsFragment

// 主页Fragment的适配器
class MainFragmentsAdapter(fragmentMgr: FragmentManager) : FragmentPagerAdapter(fragmentMgr) {
    companion object {
        const val HOME = 0
        const val CHATLIST = 1
        const val FRIENDS = 2
        const val MINE = 3
    }

    val homeFragment by lazy { HomeFragment() }
    val chatListFragment by lazy { ChatListFragment() }
    val friendsFragment by lazy { FriendsFragment() }
    val mineFragment by lazy { MineFragment() }

    // Fragment的数量
    override fun getCount(): Int {
        // Covers positions 0 to 3. A position of 4 or more falls to the else branch and throws
        // IllegalArgumentException.
        return 4
    }

    // 按位置返回Fragment
    override fun getItem(position: Int): Fragment = when (position) {
        HOME -> homeFragment
        CHATLIST -> chatListFragment
        FRIENDS -> friendsFragment
        MINE -> mineFragment
        else -> throw IllegalArgumentException("position can must smaller than $count")
    }
}
