/*
 * Defines the contract for the profession screen. The presenter takes requests to load professions
 * by company and friends by profession, and it answers through the view's load and failure
 * callbacks.
 */
package com.bravevik.qxt.ui.profession

import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ProfessionConstract {
    interface View : BaseView {
        fun onProfessionsLoad(contents: MutableList<Profession>)
        /**
         * isCache defaults to false when a caller leaves it out.
         */
        fun onFriendLoad(contents: MutableList<Friend>, isCache: Boolean? = false)
        fun onProfessionLoadFailed(msg: String?)
        fun onApiException()
    }

    interface Presenter : BasePresenter<View> {
        fun loadProfessionList(companyId: Int, pageNum: Int, pageSize: Int)
        fun getFriendsListByProfessionId(professionId: Int, pageNum: Int, pageSize: Int)
    }
}
