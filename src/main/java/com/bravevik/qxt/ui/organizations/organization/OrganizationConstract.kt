/*
 * Declares the MVP contract for this screen. The view only receives model events and errors. The
 * presenter offers paged profession and employee queries, adding a profession, and releasing all
 * outstanding requests.
 */
package com.bravevik.qxt.ui.organizations.organization

import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class OrganizationConstract {

    interface View: BaseView {
        fun handleEvent(event: Event)
        fun handleError(t: Throwable)
    }

    interface Presenter: BasePresenter<View> {
        fun getProfessionList(companyId: Int, pageNum: Int, pageSize: Int)
        fun addProfession(profession: Profession)
        fun getFriendsListByProfessionId(professionId: Int, pageNum: Int, pageSize: Int)
        fun getFriendsListByCompanyId(companyId: Int, pageNum: Int, pageSize: Int)
        /**
         * Drops every request held by the model, not only the latest list query.
         */
        fun releaseAllApis()
    }

}
