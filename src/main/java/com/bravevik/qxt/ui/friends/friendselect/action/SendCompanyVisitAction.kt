/*
 * Sends company visit invitations to the selected friends. For each friend with both a user name
 * and a nickname, it inserts an employee approval through CompanyApprovalModel. When an insert
 * comes back with code 200, it sends an IM text message carrying the returned msgCompany JSON to
 * that record's imName. A pending counter tracks inserts whose answers have not arrived; the
 * answers come over the event bus, which doOnCreate registers and doOnDestroy unregisters. When
 * the counter reaches zero, done reports the outcome to the stored callback.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyApproval
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.exhx.beans.MsgCompanyVisitBody
import com.bravevik.qxt.models.CompanyApprovalModel
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.utils.ToastUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SendCompanyVisitAction(
    val companyId: Int,
    val companyName: String
) : FriendSelectAction(), EventReceiver {

    /**
     * The answers come back as events whose from is this instance, which is how onDispatchEvent
     * tells this action's errors from those of other models.
     */
    var companyApprovalModel = CompanyApprovalModel()
    private var callback: ((Boolean) -> Unit)? = null
    /**
     * Counts inserts still waiting for an answer; for example, three friends with one skipped
     * gives 2, and two answers bring it back to 0, which triggers done.
     */
    private var pending = 0
    /**
     * Sticky for the whole batch: once any answer is non-200 or an error, done reports false even
     * if later answers succeed.
     */
    private var failed = false

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString())

    override fun doAction(
        activity: FriendSelectActivity,
        friends: List<Friend>,
        callback: (Boolean) -> Unit
    ) {
        // If the token has no user name or nickname, the method returns here, before any insert is
        // made and before the callback is stored, so that callback is never called.
        val sendPerson = ApiManager.token?.additionalInformation?.userName ?: return
        val sendName = ApiManager.token?.additionalInformation?.nickName ?: return
        val companyName = companyName
        val companyId = companyId
        friends.forEach {
            // Skipped friends are never counted in pending, because the message body needs both
            // values.
            if (it.userName == null || it.nickName == null) return@forEach
            val msgBody = MsgCompanyVisitBody(
                sendPerson,
                sendName,
                it.userName!!,
                it.nickName!!,
                companyName,
                companyId
            )
            // The record links the friend's id (uId) to this company (cId), with type fixed at 2.
            val companyApproval = EmployeeApproval().apply {
                uId = it.id
                cId = companyId
                type = 2
            }
            // Counted before the insert is issued, so each insert is matched by exactly one
            // decrement in handleEvent or handleError.
            pending++
            companyApprovalModel.insertSelective(companyApproval, msgBody, it.imName)
        }
        // Success is reported once every record's answer is in and its message sent (at once if
        // every friend was skipped): the picker closing takes the pending answers with it.
        this.callback = callback
        if (pending == 0) done()
    }

    private fun done() {
        // The success toast appears only when nothing failed; a non-200 answer has already shown
        // its own message in handleEvent.
        if (!failed) ToastUtils.showToast("邀请成功，请到聊天记录中查看")
        callback?.invoke(!failed)
    }

    override fun doOnCreate(activity: FriendSelectActivity) {
        super.doOnCreate(activity)
        activity.searchResultAdapter.ignoreSelf = true
        activity.friendsAdapter.ignoreSelf = true
        EventManager.eventBus.register(this)
    }

    override fun doOnDestroy(activity: FriendSelectActivity) {
        super.doOnDestroy(activity)
        companyApprovalModel.releaseAll()
        EventManager.eventBus.unregister(this)
    }

    /**
     * EventBus delivers these events on the main thread, so the toasts and counter updates in
     * handleEvent and done run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        // Every model's errors reach every receiver: only this action's own inserts are counted.
        if (event.error != null && event.from != companyApprovalModel) return
        super.onDispatchEvent(event)
    }

    override fun handleEvent(event: Event) {
        val response = event.content as? ApiResponse<*>
        // Only TYPE_INSERT_SELECTIVE answers are handled; other subtypes leave pending and failed
        // untouched.
        when (event.subType) {
            CompanyApprovalModel.SubType.TYPE_INSERT_SELECTIVE -> {
                if (response!!.code == 200) {
                    // On 200, response.data is the created CompanyApproval; its msgCompany,
                    // serialized by Gson, becomes the text and its imName becomes the recipient.
                    val message = EMMessage.createTxtSendMessage(
                        Gson().toJson((response.data as CompanyApproval).msgCompany),
                        (response.data as CompanyApproval).imName
                    )
                    // This action tags its messages with SELFDEF_MSG 1; the name-card action uses
                    // 4 and the group-chat action uses 6.
                    message.setAttribute("SELFDEF_MSG", 1)
                    EMClient.getInstance().chatManager().sendMessage(message)
                } else {
                    failed = true
                    ToastUtils.showToast(response.msg!!)
                }
                // The decrement runs for both outcomes so that a failure does not stall the batch:
                // with pending 2, a non-200 answer leaves 1 with failed set, and then a 200 answer
                // brings it to 0 and done reports false.
                if (--pending == 0) done()
            }
        }
    }

    /**
     * A delivery error counts the same as a non-200 answer but shows no toast of its own.
     */
    override fun handleError(throwable: Throwable) {
        failed = true
        if (--pending == 0) done()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(companyId)
        parcel.writeString(companyName)
    }

    /**
     * Android uses CREATOR to rebuild the action from a Parcel, through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<SendCompanyVisitAction> {
        override fun createFromParcel(parcel: Parcel): SendCompanyVisitAction {
            return SendCompanyVisitAction(parcel)
        }

        override fun newArray(size: Int): Array<SendCompanyVisitAction?> {
            return arrayOfNulls(size)
        }
    }
}
