/*
 * Declares the two sides of the add-message screen: the presenter takes send pairs and a company
 * id, and the view receives the send outcome and professions.
 */
package com.bravevik.qxt.ui.notices.addleavemessage

import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class AddLeaveMessageConstract{
    interface Presenter : BasePresenter<View> {
        fun insertSelective(pairList: List<Pair<String,Any>>)
        fun getProfessionList(companyId:Int)
    }

    interface View : BaseView {
        fun addFailed(msg:String?)
        fun addSuccess()
        fun getProfessionList(list: List<Profession>)
    }
}
