/*
 * Shows a chat group's members in a pull-to-refresh grid, loaded page by page through
 * ChatGroupMembersPresenter. onStart and a head pull ask for page 1. A foot pull asks for
 * currentPage + 1 until totalPages is reached. The presenter's callbacks merge each page into
 * membersList, which backs the adapter. Tapping the add or delete cell opens the matching screen
 * with the group and conversation ids, and tapping a member opens that member's details.
 */
package com.bravevik.qxt.ui.chat.chatgroupmembers

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.bravevik.qxt.R
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.ui.chat.chatgroupmemberdelete.ChatGroupMemberDeleteActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.AddUsersToChatGroupAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper

import kotlinx.android.synthetic.main.activity_chat_group_members.*

class ChatGroupMembersActivity:
    MVPBaseActivity<ChatGroupMembersConstract.View, ChatGroupMembersPresenter>(),
    ChatGroupMembersConstract.View,
    PushToRefreshHelper.IListener,
    RecyclerViewClickHelper.OnRecyclerViewItemClicked {

    private lateinit var pushHelper: PushToRefreshHelper
    private lateinit var membersAdapter: ChatGroupMemberAdapter
    private val membersList =ArrayList<Friend>()
    private var mConversionId:String?=null
    private var currentPage =0
    private var mIsGroupManager:Boolean =false
    // currentPage and totalPages are copied from the last page that arrived and decide whether a
    // foot pull fetches anything.
    private var totalPages =1

    // -1 marks a missing group id; onCreate then closes the screen before any view is set up.
    private var mGroupId = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group_members)

        mGroupId = intent.getIntExtra("CHATGROUP_ID", -1)
        mConversionId = intent.getStringExtra("CONVERSATION_ID")
        mIsGroupManager =intent.getBooleanExtra("IS_CHAT_GROUP_MANAGER",false)
        // A negative group id or a null conversation id ends the screen here, so later code can
        // rely on both, for example mConversionId!! when adding members.
        if (mGroupId < 0 || mConversionId == null) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }

        pushHelper = PushToRefreshHelper(pvGroupMembers, true, true, this)
        RecyclerViewClickHelper(baseContext,rvGroupMembers,0,this)

        // one grid column per 64dp of measured width
        rvGroupMembers.post {
            // Inside post, this code runs after the view has been laid out, so the measured width
            // is no longer 0.
            val itemWidth = 64f.dp2px().toInt()
            // Integer division floors the count: at density 2 an item is 64 * 2 + 0.5 = 128.5,
            // truncated to 128 px, so a 320 px width gives 2 columns.
            val spanCount = rvGroupMembers.getMeasuredWidth() / itemWidth
            rvGroupMembers.layoutManager = GridLayoutManager(baseContext, spanCount)
        }
        membersAdapter = ChatGroupMemberAdapter(baseContext, mGroupId)
        rvGroupMembers.adapter = membersAdapter
    }

    @OnClick(R.id.btn_back)
    fun onBack() {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen becomes visible, so the list is reloaded from page 1 after
        // returning from the add or delete screens.
        loadGroupMembers(1, true)
    }

    override fun onMembersLoad(page: Page<Friend>) {
        // Taken from the page that arrived: page 1 replaces the list, and later pages
        // append to it.
        if (page.current == 1)
            membersList.clear()
        // records, current and pages must be non-null; a null value throws here instead of showing
        // a partial list.
        membersList.addAll(page.records!!)
        currentPage =page.current!!
        totalPages = page.pages!!
        membersAdapter.isGroupManager=mIsGroupManager
        membersAdapter.data = membersList
        // The success, failure and API-error callbacks all call release, so every load outcome
        // ends the refresh started by a pull.
        pushHelper.release()
    }

    override fun onMembersLoadFailed(msg: String?) {
        ToastUtils.showToast("获取群成员列表失败 $msg")
        pushHelper.release()
    }

    override fun onApiException() {
        pushHelper.release()
    }

    override fun onHeadRefreshed() {
        loadGroupMembers(1, true)
    }

    override fun onFootRefreshed() {
        // On the last page no request is made, so the helper is released here directly.
        if(currentPage>=totalPages){
            ToastUtils.showToast("已经滑动到底部")
            pushHelper.release()
        }else{
            onPreFootRefreshed()
        }
    }

    fun onPreFootRefreshed() {
        // Repeats the bound check so that calling this directly on the last page does nothing.
        if(currentPage>=totalPages){
            return
        }else{
            loadGroupMembers(currentPage + 1, false)
        }
    }
    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int,parent:RecyclerView) {
        val viewType =membersAdapter.getItemViewType(position)
        if(viewType==ChatGroupMemberAdapter.TYPE_ADD_MEMBER){//add member
            startActivity(Intent(this, FriendSelectActivity::class.java).apply  {
                    putExtra("TITLE","添加群成员")
                    // The action object carries the group id and conversation id to the friend
                    // picker.
                    putExtra("ACTION", AddUsersToChatGroupAction(mGroupId,mConversionId!!))
            })
        }else if(viewType==ChatGroupMemberAdapter.TYPE_DELETE_MEMBER){
            startActivity(Intent(this, ChatGroupMemberDeleteActivity::class.java).apply {
                putExtra("CHATGROUP_ID",mGroupId)
                putExtra("CONVERSATION_ID",mConversionId)
            })

        }else{
            // Maps the grid position to a list index by subtracting 2 for a manager and 1
            // otherwise. For example, position 5 for a manager reads membersList[3].
            val index=if(membersAdapter.isGroupManager) position - 2 else position-1
            // Positions past the loaded members open nothing.
            if(index<membersList.size) {
                val item = membersList[index]
                startActivity(Intent(this, FriendsDetailsActivity::class.java).apply {
                    putExtra("FRIEND_USERID", item.id!!)
                })
            }
        }
    }

    private fun loadGroupMembers(pageNum: Int, clearList: Boolean) {
        // Pages are always 50 members. Whether the list is replaced or extended is decided later,
        // in onMembersLoad, from the page number that comes back.
        mPresenter.loadMembers(mGroupId, pageNum, 50)
    }

    private fun Float.dp2px(): Float {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 makes the later toInt truncation round to the nearest pixel.
        return this * scale + 0.5f;
    }
}
