/*
 * Shows one user's profile header and a paged list of their trends, with actions to follow,
 * unfollow, set a remark, send a name card or open a chat. onCreate reads the user id from the
 * intent, wires the adapter and pull-to-refresh, and asks the presenter for the first trends page
 * and company info. onStart reloads the Friend every time, and presenter callbacks write results
 * into the friend field and the adapter. Actions that change the friend OR a flag into resultCode
 * and publish it as the activity result, so the caller learns what changed.
 */
package com.bravevik.qxt.ui.friends.details

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.OnClick

import com.google.gson.Gson
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.caches.avatar.AvatarLoader
import com.bravevik.qxt.exhx.ui.ExEMChatActivity
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.SendNameCardAction
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.RecyclerViewClickHelper
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.dialog.MainMenuDialog
import com.bravevik.qxt.view.dialog.SingleLineInputDialog

import kotlinx.android.synthetic.main.activity_friend_details.*

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class FriendsDetailsActivity : MVPBaseActivity<FriendsDetailsContract.View, FriendsDetailsPresenter>(), FriendsDetailsContract.View, PushToRefreshHelper.IListener, RecyclerViewClickHelper.OnRecyclerViewItemClicked {


    lateinit var pushHelper: PushToRefreshHelper
    /**
     * Bit set built from the companion flags; 0 means nothing was changed or started.
     */
    private var resultCode: Int = 0
    /**
     * Filled asynchronously by getIMId's avatar receiver; it stays null until that callback runs.
     */
    var toChatUsername: String? = null
    /**
     * Null until onLoadFriendSuccess; every action checks it first and shows a "data not loaded"
     * toast while it is missing.
     */
    private var friend: Friend? = null

    override fun getCompnayByUidSuccess(companyName: String) {
        friendDetailsAdapter.companyName = companyName
    }

    var companyName: String? = null

    /**
     * Lazy, so it is built on first use in onCreate, after trendsList exists. The adapter shares
     * that same list instance, so addAll or clear followed by notifyDataSetChanged updates the
     * view.
     */
    private val friendDetailsAdapter: FriendDetailsAdapter by lazy {
        FriendDetailsAdapter(getContext()!!, trendsList)
    }
    /**
     * -1 marks a missing id; onCreate finishes the screen for any negative value.
     */
    private var friendId: Int = -1
    private var trendsList = ArrayList<Trends>()
    /**
     * 1-based page index: a head refresh resets it to 1 and a foot refresh increments it.
     */
    private var currentPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_details)

        // A missing extra yields -1, which returns before any presenter call is made.
        friendId = intent.getIntExtra("FRIEND_USERID", -1)
        if (friendId < 0) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }

        // Placeholder holding only the id, so the adapter can render before the full Friend
        // arrives in onLoadFriendSuccess.
        friendDetailsAdapter.friend = Friend(friendId)

        Avatar.with(this).loadByUserId(friendId).release()



        val mLayoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        rv_dynamic_list.setLayoutManager(mLayoutManager)
        rv_dynamic_list.setAdapter(friendDetailsAdapter)
        friendDetailsAdapter.onChildClicked = { view, positon -> onChildViewClicked(view, positon) }


        pushHelper = PushToRefreshHelper(ptDynamic, true, true, this)
        // Requests page 1 with a page size of 10; later pages reuse the same size.
        mPresenter.getTrendsPages(currentPage, 10, friendId, 1)
        mPresenter.getUserCompanyInfoPagesWithUId(friendId, 1, 1)
        val recyclerViewClickHelper = RecyclerViewClickHelper(getContext()!!, rv_dynamic_list, 1, this, null, true)

        // Started early so toChatUsername is usually set by the time sendNameCard needs it.
        getIMId()


    }

    @OnClick(R.id.tv_cancel)
    fun moreClick() {
        val x = friend
        if (x == null) {
            ToastUtils.showToast("数据未加载")
            return
        }
        val menus = ArrayList<String>()
        menus.add(TYPE_NAME_CARD)
        menus.add(TYPE_FORROW)
        // The follow entry is only offered for other users, not for oneself
        if (friend?.id != ApiManager.token?.additionalInformation?.id) {
            // Only follow == true offers unfollow; null counts as not followed and offers follow.
            if (friend?.follow == true) {
                menus.add(TYPE_FOLLOW_DELETE)
            } else {
                menus.add(TYPE_FOLLOW_ADD)
            }
        }
        // The dialog hands back the chosen label, and onMenuClicked matches it against these same
        // constants, so each label string is also its action key.
        MainMenuDialog(this, menus, { onMenuClicked(it) }).show()
    }

    val TYPE_FORROW = "添加备注"
    val TYPE_FOLLOW_ADD = "关注"
    val TYPE_FOLLOW_DELETE = "取消关注"
    val TYPE_NAME_CARD = "发送名片"


    private fun onMenuClicked(menu: String) {
        if (menu == TYPE_FORROW) {
            // 备注
            doRemarkFriend()
        } else if (menu == TYPE_FOLLOW_DELETE) {
            // 取消关注
            doDeleteFollow()
        } else if (menu == TYPE_FOLLOW_ADD) {
            doAddFollow()
        } else if (menu == TYPE_NAME_CARD) {
            sendNameCard()
        }
    }


    override fun onStart() {
        super.onStart()
        // Runs in onStart rather than onCreate, so the friend is reloaded each time the screen
        // becomes visible again.
        mPresenter.loadFriendById(friendId)
    }

    override fun onLoadFriendSuccess(friend: Friend) {
        this.friend = friend
        friendDetailsAdapter.friend = friend
    }

    override fun onAddFollowToSuccess(friendId: Int) {
        // Ignores results for another id, and results that arrive before the friend has loaded.
        if (friend?.id != null && friend?.id == friendId) {
            friend?.follow = true
            friendDetailsAdapter.friend = friend
            // ORs in flag 2 without clearing flags that were set earlier.
            addFlagsToResultCode(RESULT_RESET_FRIEND_INFO)
        }
    }

    override fun onAddFollowToFailed(msg: String?) {
        ToastUtils.showToast("关注失败 $msg")
    }

    override fun onDeleteFollowFromSuccess(friendId: Int) {
        if (friend?.id != null && friend?.id == friendId) {
            friend?.follow = false
            friendDetailsAdapter.friend = friend
            val x = friend
            if (x != null) {
                // Clears the avatar loader's caches for this user after the follow state changes.
                Avatar.with(this).loadByUserId(x.id!!).clearCaches()
            }
            addFlagsToResultCode(RESULT_RESET_FRIEND_INFO)
        }
    }

    override fun onDeleteFollowFailed(msg: String?) {
        ToastUtils.showToast("关注失败 $msg")
    }

    override fun onLoadFriendFailed(msg: String?) {
        ToastUtils.showToast("获取好友信息失败 $msg")
    }

    override fun onRemarkFriendSuccess(remark: String) {
        ToastUtils.showToast("备注成功")
        val friend = this.friend
        if (friend != null) {
            friend.remark = remark
            Avatar.with(this).loadByUserId(friend.id!!).clearCaches()
        }
        addFlagsToResultCode(RESULT_RESET_FRIEND_INFO)
        // Kept in the adapter too, because doRemarkFriend prefills its dialog from
        // friendDetailsAdapter.friendRemark.
        friendDetailsAdapter.friendRemark = remark
        friendDetailsAdapter.notifyDataSetChanged()
    }

    override fun onRemarkFriendFailed(msg: String?) {
        ToastUtils.showToast("备注失败 $msg")
    }

    override fun getTrendList(trends: List<Trends>?, total: String?) {
        Log.e("xuad", trends?.size.toString() + "-------------------")
        // orEmpty makes a null page add nothing instead of throwing; each page is appended after
        // the previous ones.
        trendsList.addAll(trends.orEmpty())
        friendDetailsAdapter.notifyDataSetChanged()
        // total is passed through as a string without being parsed.
        friendDetailsAdapter.count = total
        if (!TextUtils.isEmpty(trends?.firstOrNull()?.imageUrls)){

        }
    }

    override fun onHeadRefreshed() {
        pushHelper.release()
        currentPage = 1
        // Cleared before page 1 is requested, so reloaded rows are not added twice.
        trendsList.clear()
        friendDetailsAdapter.notifyDataSetChanged()
        mPresenter.getTrendsPages(currentPage, 10, friendId, 1)
    }

    override fun onFootRefreshed() {
        pushHelper.release()
        // The next page is appended to the list when getTrendList runs.
        currentPage += 1
        mPresenter.getTrendsPages(currentPage, 10, friendId, 1)
    }

    override fun onItemClicked(itemView: View, position: Int, x: Int, y: Int, parent: RecyclerView) {
        if (ClickUtil.isFastClick()) {
            return
        }
        // The position indexes trendsList directly; negative positions are ignored.
        if (position >= 0) {
            val b = Bundle()
            // The whole Trends item is passed as JSON under "trends", with FRIEND set to true.
            b.putString("trends", Gson().toJson(trendsList[position]))
            b.putBoolean("FRIEND", true)
            JumperUtils.jumpTo(this, FriendsDetailsItemActivity().javaClass, b)
        }
    }

    @OnClick(R.id.exitButton)
    fun onBack() {
        finish()
    }

    @OnClick(R.id.tv_jt)
    fun onStartChat(view: View) {
        val friend = friend
        if (friend == null) {
            ToastUtils.showToast("数据未加载")
            return
        }
        val intent = Intent(this, ExEMChatActivity::class.java)
        intent.putExtra("user_id", friend.id)
        intent.putExtra("ex_user_id", friend.imName)
        // A non-null remark wins over the nickname, even when it is an empty string.
        intent.putExtra("nickName", if (friend.remark != null) friend.remark else (friend.nickName))
        startActivity(intent)

        // Set before finish so the caller receives it. For example, a remark (2) followed by a
        // chat (1) gives a result of 3.
        addFlagsToResultCode(RESULT_START_CHAT)
        finish()

    }

    fun onChildViewClicked(view: View, positon: Int?) {
        when (view.id) {
            R.id.tvAddFollowTo -> {
                // Only follows when not already following; a null follow state counts as not
                // following.
                val x = friend?.follow
                if (x != true) {
                    doAddFollow()
                }
            }
            // This id comes from a different package's R class than the other cases.
            com.bravevik.qxtgrb.R.id.tv_name -> {
                doRemarkFriend()
            }

        }
    }


    /**
     * 发送名片
     */
    fun sendNameCard() {
        val intent = Intent(this, FriendSelectActivity::class.java)
        intent.putExtra("TITLE", "发送名片")
        // Retries the lookup. If the receiver has not filled the name by the next check, the
        // picker opens without an ACTION extra.
        if (toChatUsername == null) {
            getIMId()
        }
        if (toChatUsername != null) {
            intent.putExtra("ACTION", SendNameCardAction(toChatUsername!!, -1))
        }
        startActivity(intent)
    }

    /**
     * 添加关注
     */
    fun doAddFollow() {
        val friend = friend
        if (friend == null) {
            ToastUtils.showToast("数据未加载")
            return
        }
        mPresenter.addFollowTo(friend)

    }

    /**
     * 取消关注
     */
    fun doDeleteFollow() {
        val friend = friend
        if (friend == null) {
            ToastUtils.showToast("数据未加载")
            return
        }
        mPresenter.deleteFollowFrom(friend)
    }

    /**
     * 备注
     */
    fun doRemarkFriend() {
        // A remark can only be set when follow is true; a null state is rejected like false.
        val x = friend?.follow
        if (x == null || !x) {
            ToastUtils.showToast("非好友关系不能修改备注!")
            return
        }
        // Arguments: the current remark as prefilled text, the title, an input formatter built
        // with a limit of 20, and the confirm callback.
        SingleLineInputDialog(
                getContext(),
                friendDetailsAdapter.friendRemark,
                "备注好友",
                { StringInputFormater(it, 20) },
                {
                    // Empty input is rejected. The friend is read again at confirm time, so a
                    // cleared friend skips the request.
                    if (TextUtils.isEmpty(it)) {
                        ToastUtils.showToast("好友备注不能为空")
                    } else {
                        val f = friend
                        if (f != null) {
                            mPresenter.remarkFriend(f, it!!)
                        }
                    }
                }
        ).show()
    }

    /**
     * Accumulates flags by OR and republishes the result. For example, 0 | 2 = 2, and then 2 | 1 =
     * 3.
     */
    fun addFlagsToResultCode(f: Int) {
        resultCode = resultCode or f
        this.setResult(resultCode)
    }

    fun getIMId(){
        // Only the imUser value from the receiver is kept; the other fields are ignored.
        Avatar.with(this).loadByUserId(friendId).into(object : AvatarLoader.Receiver{
            override fun onAvatarReceived(
                nickname: String?,
                headerUrl: String?,
                userId: Int?,
                userName: String?,
                imUser: String?,
                groupId: Int?,
                imGroupId: String?
            ) {
                toChatUsername = imUser
            }
        })
    }

    /**
     * Distinct bit values, so both flags can be combined in one result code.
     */
    companion object {
        public const val RESULT_START_CHAT = 1
        public const val RESULT_RESET_FRIEND_INFO = 2
    }
}
