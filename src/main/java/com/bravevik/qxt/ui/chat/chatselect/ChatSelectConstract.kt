/*
 * Declares empty MVP View and Presenter contracts for the conversation-select screen.
 */
package com.bravevik.qxt.ui.chat.chatselect

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ChatSelectConstract {
    interface View:BaseView{

    }

    interface Presenter:BasePresenter<View>{

    }

}
