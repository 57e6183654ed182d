/*
 * Groups the empty Presenter and View interfaces that pair the payment-chat activity with its
 * presenter.
 */
package com.bravevik.qxt.ui.chat.payment

import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class StartPaymentChatConstract {

    interface Presenter : BasePresenter<View> {

    }

    interface View : BaseView {

    }

}
