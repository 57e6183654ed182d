/*
 * Starts a conference call with the selected friends. It collects each friend's imName, passes the
 * list and the activity to CallingUtils.startConference, and then finishes the picker at once. The
 * callback is never called, since closing the activity ends the selection. No fields of its own
 * are parcelled, so the Parcel constructor just delegates to the empty one.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Parcel
import android.os.Parcelable

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity

class StartConferenceAction() : FriendSelectAction() {

    constructor(parcel: Parcel) : this()

    override fun doAction(
        activity: FriendSelectActivity,
        friends: List<Friend>,
        callback: (Boolean) -> Unit
    ) {
        val invitees = friends.map { it.imName }
        CallingUtils.startConference(
            activity,
            invitees as java.util.ArrayList<String>
        )
        activity.finish()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<StartConferenceAction> {
        override fun createFromParcel(parcel: Parcel): StartConferenceAction {
            return StartConferenceAction(parcel)
        }

        override fun newArray(size: Int): Array<StartConferenceAction?> {
            return arrayOfNulls(size)
        }
    }
}
