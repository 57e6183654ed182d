/*
 * Declares the view and presenter contracts for the chat info screen, neither adding members.
 */
package com.bravevik.qxt.ui.chat.chatinfo

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ChatInfoConstract {
    interface View : BaseView

    interface Presenter : BasePresenter<View>
}
