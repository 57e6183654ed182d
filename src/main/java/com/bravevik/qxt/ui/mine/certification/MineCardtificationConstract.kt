/*
 * Contract for the certification screen: the presenter requests an identity by user id, and the
 * view gets either that identity, which may be null, or a failure message.
 */
package com.bravevik.qxt.ui.mine.certification

import com.bravevik.qxt.beans.Identity
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class MineCardtificationConstract {
    interface Presenter  : BasePresenter<View>{
        fun getIdentityByUId(uid: Int)
    }
    interface View : BaseView{
        fun getIdentity(identity: Identity?)
        fun fail(msg:String)
    }
}
