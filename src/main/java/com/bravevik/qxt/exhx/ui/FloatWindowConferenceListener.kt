/*
 * Every conference callback has an empty body, so while this listener is registered it receives
 * member, stream, speaker, role, statistics and state events and discards them. FloatWindowService
 * keeps one instance. It adds the listener to the conference manager when it opens a conference
 * video window, and removes it in onUnbind.
 */
package com.bravevik.qxt.exhx.ui

import com.hyphenate.EMConferenceListener
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMStreamStatistics

class FloatWindowConferenceListener internal constructor() : EMConferenceListener {
    override fun onMemberJoined(member: EMConferenceMember) {
    }

    override fun onStreamAdded(stream: EMConferenceStream) {
    }

    override fun onPassiveLeave(p0: Int, p1: String?) {
    }

    override fun onReceiveInvite(p0: String?, p1: String?, p2: String?) {
    }

    override fun onStreamSetup(streamId: String?) {
    }

    override fun onSpeakers(speakers: MutableList<String>?) {
    }

    override fun onStreamUpdate(stream: EMConferenceStream) {
    }

    override fun onStreamRemoved(stream: EMConferenceStream) {
    }

    override fun onRoleChanged(p0: EMConferenceManager.EMConferenceRole?) {
    }

    override fun onStreamStatistics(p0: EMStreamStatistics?) {
    }

    override fun onMemberExited(member: EMConferenceMember) {
    }

    override fun onConferenceState(state: EMConferenceListener.ConferenceState) {
    }
}
