/*
 * Shows a two-tab screen in which a DisabledScrollViewPager holds a chat-list fragment and a
 * "mine" fragment, and tapping either menu frame switches pages. setFragmentIndex keeps
 * fragmentIndex, the menu label colors and the pager's current item in step. The index constants
 * must match the order in which FragmentsAdapter adds its fragments.
 */
package com.bravevik.qxt

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.bravevik.qxt.fragmentsbak.MineFragmentBak
import com.bravevik.qxt.fragmentsbak.chatlist.ChatlistFragmentBak
import com.bravevik.qxt.selfdefviews.DisabledScrollViewPager

class MainBakActivity : AppCompatActivity() {

    private var unbinder: Unbinder? = null
    /**
     * The values 0 and 1 are page positions, matching the order in which fragments are added in
     * FragmentsAdapter.
     */
    private var FRAGMENT_CHAT = 0
    private val FRAGMENT_MINE = 1
    /**
     * onCreate does not call setFragmentIndex, so until the first tap the label colors come from
     * the layout.
     */
    private var fragmentIndex = FRAGMENT_CHAT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bak)
        this.unbinder = ButterKnife.bind(this)

        val viewPager = findViewById<DisabledScrollViewPager>(R.id.vpMain)
        viewPager.adapter = FragmentsAdapter(supportFragmentManager)

        this.getSystemService(Context.WINDOW_SERVICE)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder?.unbind()
    }

    @OnClick(R.id.flChatMenu,R.id.flMineMenu)
    fun onClick(v: View){
        when(v.id){
            R.id.flChatMenu->setFragmentIndex(FRAGMENT_CHAT)
            R.id.flMineMenu->setFragmentIndex(FRAGMENT_MINE)
        }
    }

    /**
     * The parameter shadows the field, which is why the field is set through this. For example,
     * tapping flMineMenu passes 1, so the mine label turns blue, the chat label turns black and
     * the pager moves to page 1.
     */
    private fun setFragmentIndex(fragmentIndex: Int) {
        this.fragmentIndex = fragmentIndex

        val tvChatMenu = findViewById<TextView>(R.id.tvChatMenu)
        tvChatMenu.setTextColor(if (fragmentIndex == FRAGMENT_CHAT) Color.BLUE else Color.BLACK)

        val tvMineMenu = findViewById<TextView>(R.id.tvMineMenu)
        tvMineMenu.setTextColor(if (fragmentIndex == FRAGMENT_MINE) Color.BLUE else Color.BLACK)

        val viewPager = findViewById<DisabledScrollViewPager>(R.id.vpMain)
        viewPager.currentItem = fragmentIndex
    }

    /**
     * Both fragments are created once, when the adapter is built, and getItem returns those same
     * instances each time.
     */
    inner class FragmentsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Position 0 is the chat list and position 1 is the mine page, which is the order the
         * index constants rely on.
         */
        var fragments: MutableList<Fragment> = ArrayList()

        init {
            fragments.add(ChatlistFragmentBak())
            fragments.add(MineFragmentBak())
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

}
