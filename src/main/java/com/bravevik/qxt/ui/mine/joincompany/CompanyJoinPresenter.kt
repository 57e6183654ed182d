/*
 * Sends paged company searches through CompanyModel and keeps the returned subscriber so it can be
 * released before the next request. Results come back through handleEvent for the
 * TYPE_SEARCH_COMPANY_PAGES subtype and are passed to the view as a success or a failure by
 * response code. Errors go to onApiException.
 */
package com.bravevik.qxt.ui.mine.joincompany

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ApiSubscriber
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class CompanyJoinPresenter : BasePresenterImpl<CompanyJoinConstract.View>(), CompanyJoinConstract.Presenter{
    /**
     * Holds the subscriber for the latest search. cancelSearch releases it but does not null it.
     */
    protected var searchSubscriber: ApiSubscriber<*>? = null
    protected val companyModel: CompanyModel = CompanyModel()



    override fun searchCompany(keywords: String, pageNum: Int, pageSize: Int) {
        // Releases the previous search's subscriber before starting the new one.
        cancelSearch()
        searchSubscriber = companyModel.searchCompanyPages(keywords, pageNum, pageSize)
    }

    override fun cancelSearch() {
        searchSubscriber?.let {
            companyModel.release(it)
        }
    }


    override fun handleEvent(event: Event) {
        when (event.subType) {
            CompanyModel.SubType.TYPE_SEARCH_COMPANY_PAGES -> {
                // Throws if the event content is not an ApiResponse.
                val response = (event.content as? ApiResponse<*>)!!
                // Only code 200 counts as success. Any other code passes its msg on, which may
                // be null.
                if (response.code == 200) {
                    // Unchecked cast: data is assumed to be a Page of Company.
                    mView?.onSearchSuccess(response.data as Page<Company>)
                } else {
                    mView?.onSearchFailed(response.msg)
                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {

        // The throwable is dropped, and the view only gets a signal to stop refreshing.
        mView?.onApiException()
    }
}
