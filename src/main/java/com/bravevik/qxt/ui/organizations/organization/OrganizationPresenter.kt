/*
 * Implements the screen's presenter on top of a single ProfessionModel. The three list queries
 * share apiSubscriber: each one releases the previous subscriber before storing its own, so only
 * the latest list request is held at a time. Results come back as events, and only those whose
 * source is this presenter's model are forwarded to the view.
 */
package com.bravevik.qxt.ui.organizations.organization

import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ApiSubscriber
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class OrganizationPresenter: BasePresenterImpl<OrganizationConstract.View>(), OrganizationConstract.Presenter {

    private val professionModel = ProfessionModel()

    /**
     * Holds only the most recent list request; addProfession never sets it, so a list query does
     * not release an add.
     */
    private var apiSubscriber: ApiSubscriber<*>? = null

    override fun getProfessionList(companyId: Int, pageNum: Int, pageSize: Int) {
        professionModel.release(apiSubscriber)
        apiSubscriber = professionModel.getProfessionList(companyId, pageNum, pageSize, false)
    }

    override fun addProfession(profession: Profession) {
        professionModel.addProfession(profession)
    }

    override fun getFriendsListByProfessionId(professionId: Int, pageNum: Int, pageSize: Int) {
        professionModel.release(apiSubscriber)
        apiSubscriber = professionModel.getFriendListByProfessionId(professionId, pageNum, pageSize)
    }

    override fun getFriendsListByCompanyId(companyId: Int, pageNum: Int, pageSize: Int) {
        professionModel.release(apiSubscriber)
        apiSubscriber = professionModel.getEmployeesByCompanyId(companyId, pageNum, pageSize)
    }

    override fun releaseAllApis() {
        professionModel.releaseAll()
        // Cleared because releaseAll has already handled the stored request.
        apiSubscriber = null
    }

    override fun handleEvent(event: Event) {
        // Filters by source, so events from any other model instance never reach this view.
        if (event.from == professionModel) mView?.handleEvent(event)
    }

    override fun handleError(throwable: Throwable) {
        // Unlike events, errors are forwarded without checking their source.
        mView?.handleError(throwable)
    }
}
