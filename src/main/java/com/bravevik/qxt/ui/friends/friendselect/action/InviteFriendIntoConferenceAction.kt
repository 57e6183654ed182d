/*
 * Sends a conference invitation to each selected friend as a one-to-one text message, carrying the
 * conference id and password as attributes, then reports success and closes the picker. On create,
 * the IM names in conferenceMemberImNameList are handed to the activity through
 * setDisabledImNameList. The three fields survive parcelling in a fixed order that the Parcel
 * constructor reads back.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Parcel
import android.os.Parcelable
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity

class InviteFriendIntoConferenceAction(val conferenceId: String,
                                       val conferencePasswd: String,
                                       val conferenceMemberImNameList: List<String>)
    : FriendSelectAction() {

    /**
     * Reads must follow writeToParcel's order (id, password, list), and the non-null asserts throw
     * if a string was written as null. The list starts empty and is filled in place.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            ArrayList<String>()) {
        parcel.readStringList(this.conferenceMemberImNameList)
    }

    override fun doOnCreate(activity: FriendSelectActivity) {
        super.doOnCreate(activity)
        activity.setDisabledImNameList(conferenceMemberImNameList, null)
    }

    override fun doAction(activity: FriendSelectActivity, friends: List<Friend>, callback: (Boolean) -> Unit) {
        // The results of sendMessage are not checked, so the callback reports true however
        // delivery goes; an empty selection sends nothing but still reports true.
        for (friend in friends) {
            val message = EMMessage.createTxtSendMessage("会议邀请", friend.imName)
            message.setAttribute("SELFDEF_MSG", 8)
            message.setAttribute("conference_id", conferenceId)
            message.setAttribute("conference_passwd", conferencePasswd)
            EMClient.getInstance().chatManager().sendMessage(message)
        }
        callback(true)
        // This action closes the activity itself, right after the callback.
        activity.finish()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base class writes nothing, so these fields begin the parcel.
        super.writeToParcel(parcel, flags)
        parcel.writeString(conferenceId)
        parcel.writeString(conferencePasswd)
        parcel.writeStringList(conferenceMemberImNameList)
    }

    companion object CREATOR : Parcelable.Creator<InviteFriendIntoConferenceAction> {
        override fun createFromParcel(parcel: Parcel): InviteFriendIntoConferenceAction {
            return InviteFriendIntoConferenceAction(parcel)
        }

        override fun newArray(size: Int): Array<InviteFriendIntoConferenceAction?> {
            return arrayOfNulls(size)
        }
    }
}
