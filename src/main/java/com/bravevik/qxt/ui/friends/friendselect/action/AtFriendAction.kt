/*
 * Hands the selected friends back to whoever listens on the default EventBus, then closes the
 * selection screen; the callback is never invoked. It carries no state, so parceling writes only
 * the base class data and reads nothing back.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Parcel
import android.os.Parcelable

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity

import org.greenrobot.eventbus.EventBus

class AtFriendAction() : FriendSelectAction() {

    override fun doOnCreate(activity: FriendSelectActivity) {
        super.doOnCreate(activity)
    }

    /**
     * An empty selection posts nothing, but the activity is finished either way. The list is
     * posted on EventBus.getDefault(), not on EventManager.eventBus.
     */
    override fun doAction(activity: FriendSelectActivity, friends: List<Friend>, callback: (Boolean) -> Unit) {
        if (friends.isNotEmpty()) {
            EventBus.getDefault().post(friends)
        }

        activity.finish()
    }

    interface IFriendsListener {
        fun selectFriends(friends: List<Friend>)
    }

    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AtFriendAction> {
        override fun createFromParcel(parcel: Parcel): AtFriendAction {
            return AtFriendAction(parcel)
        }

        override fun newArray(size: Int): Array<AtFriendAction?> {
            return arrayOfNulls(size)
        }
    }
}
