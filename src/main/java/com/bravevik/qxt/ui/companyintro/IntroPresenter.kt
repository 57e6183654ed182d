/*
 * Fetches a company by id through CompanyModel and forwards the server result to the intro view
 * when the model posts it back as an event.
 */
package com.bravevik.qxt.ui.companyintro

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class IntroPresenter : BasePresenterImpl<IntroContract.View>(), IntroContract.Presenter {

    private var disposable: Disposable? = null

    protected val model: CompanyModel = CompanyModel()

    override fun getCompanyById(id: Int) {
        // The previous request's disposable is passed to model.release before a new request
        // replaces it in the field.
        model.release(disposable)
        disposable = model.getCompanyById(id, true, false)
    }

    override fun loadList(chatId: String?) {
        TODO("not implemented")
    }

    override fun handleEvent(event: Event) {
        // Only events from this presenter's own model with the by-id subtype are handled.
        if (event.from == model && event.subType == CompanyModel.SubType.TYPE_COMPANY_BY_ID) {
            val apiResponse = event.content as? ApiResponse<Company>
            // Nothing is passed on if the content is not an ApiResponse or its data is null.
            apiResponse?.data?.let { mView?.getCompanyById(it) }
        }
    }

}
