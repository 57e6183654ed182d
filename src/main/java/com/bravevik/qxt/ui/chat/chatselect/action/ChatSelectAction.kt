/*
 * Base parcelable action for the chat selection screen. It writes nothing to the Parcel, so an
 * instance carries no state across serialization. Subclasses override doCreate and doDestroy for
 * the activity's lifecycle, and doAction to act on the chosen conversation IDs and report the
 * result through the callback.
 */
package com.bravevik.qxt.ui.chat.chatselect.action

import android.os.Parcel
import android.os.Parcelable

import com.bravevik.qxt.ui.chat.chatselect.ChatSelectActivity

// 会话选择页面的可序列化操作基类, 子类重写各回调
open class ChatSelectAction() : Parcelable {

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    constructor(parcel: Parcel) : this()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    open fun doCreate(activity: ChatSelectActivity) {

    }

    open fun doDestroy(activity: ChatSelectActivity) {

    }

    /**
     * @param activity 当前的ChatSelectActivity对象
     * @param conversationIds 选中的会话ID
     * @param callback 执行完毕后的回调
     */
    open fun doAction(activity: ChatSelectActivity, conversationIds: List<String>, callback: (success: Boolean) -> Unit) {

    }

    /**
     * Always rebuilds the base class, so a subclass needs its own CREATOR to be restored as
     * itself.
     */
    companion object CREATOR : Parcelable.Creator<ChatSelectAction> {
        override fun createFromParcel(parcel: Parcel): ChatSelectAction {
            return ChatSelectAction(parcel)
        }

        override fun newArray(size: Int): Array<ChatSelectAction?> {
            return arrayOfNulls(size)
        }
    }
}
