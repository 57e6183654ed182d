/*
 * FriendSelectAction is the base Parcelable strategy for FriendSelectActivity, with hooks for
 * create, acting on the selected friends, and destroy. Every hook here does nothing, and the
 * default doAction never invokes its callback. No fields are parcelled, so a subclass with state
 * writes its own after super and reads them back in the same order.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Parcel
import android.os.Parcelable
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity

open class FriendSelectAction(): Parcelable {

    constructor(parcel: Parcel) : this()

    open fun doAction(activity: FriendSelectActivity, friends: List<Friend>, callback: (Boolean) -> Unit) {}
    open fun doOnCreate(activity: FriendSelectActivity) {}
    open fun doOnDestroy(activity: FriendSelectActivity) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<FriendSelectAction> {
        override fun createFromParcel(parcel: Parcel): FriendSelectAction {
            return FriendSelectAction(parcel)
        }

        override fun newArray(size: Int): Array<FriendSelectAction?> {
            return arrayOfNulls(size)
        }
    }
}
