/*
 * Runs the fragment action for an extended chat menu item when invoked as a function. The
 * fragment's helper gets the first chance, and if it returns true nothing else runs. Otherwise the
 * item id picks a photo, video, call, file, whiteboard, name-card or conference action. Ids that
 * match no branch do nothing.
 */
package com.bravevik.qxt.exhx.ui

import android.content.Intent
import android.os.Parcelable
import android.view.View

import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.ui.friends.friendselect.action.SendNameCardAction

import me.rosuh.filepicker.config.FilePickerManager

class ExtendMenuClickAction(private val fragment: ExEaseChatFragment, private val itemId: Int, private val view: View) : () -> Unit {

    override fun invoke() {
        fragment.run {
            when {
                // the helper has already handled the click
                chatFragmentHelper?.onExtendMenuItemClick(itemId, view) == true -> {
                }
                itemId == ITEM_TAKE_PHOTO -> selectPicFromCamera()
                itemId == ITEM_PHOTOS -> selectPicFromLocal()
                itemId == ITEM_VIDEO_CALL -> startVideoCall()
                itemId == ITEM_VIDEO -> selectVideoLocal()
                // Opens a single-choice file picker whose result comes back to the fragment under
                // request code 10401.
                itemId == ITEM_FILE -> FilePickerManager.from(this).enableSingleChoice().forResult(10401)
                itemId == ITEM_WHITE_BOARD -> CallingUtils.startWhiteboardCalling(activity!!, null, toChatUsername, chatType, true)
                itemId == ITEM_NAME_CARD -> activity.let {
                    val intent = Intent(it, FriendSelectActivity::class.java)
                    intent.putExtra("TITLE", "发送名片")
                    // The chat target and group id reach the friend picker inside a Parcelable
                    // action extra.
                    intent.putExtra("ACTION", SendNameCardAction(toChatUsername, mGroupId) as Parcelable)
                    this.startActivity(intent)
                }
                itemId == ITEM_CONFERENCE -> CallingUtils.startConference(activity!!, arrayListOf(toChatUsername), true)
            }
        }
    }
}
