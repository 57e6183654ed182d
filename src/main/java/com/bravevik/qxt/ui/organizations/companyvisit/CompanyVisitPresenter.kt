/*
 * Company-visit presenter, adding nothing to the inherited base presenter behaviour.
 */
package com.bravevik.qxt.ui.organizations.companyvisit

import com.bravevik.qxt.ui.mvp.BasePresenterImpl

class CompanyVisitPresenter: BasePresenterImpl<CompanyVisitConstract.View>(), CompanyVisitConstract.Presenter {
}
