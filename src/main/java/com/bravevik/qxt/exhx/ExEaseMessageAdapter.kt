/*
 * Subclasses the EaseUI message adapter and passes its constructor arguments straight through;
 * getItemViewType only defers to the parent, so view types are unchanged.
 */
package com.bravevik.qxt.exhx

import android.content.Context
import android.widget.ListView

import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.adapter.EaseMessageAdapter

class ExEaseMessageAdapter(context: Context?, username: String?, chatType: Int, listView: ListView) :
    EaseMessageAdapter(context, username, chatType, listView) {
    protected var messages: Array<EMMessage>? = null

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }


}
