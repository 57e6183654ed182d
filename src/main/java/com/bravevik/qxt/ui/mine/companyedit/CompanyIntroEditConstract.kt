/*
 * Declares the MVP contract for editing company information: the presenter issues edit, image and
 * dictionary requests, and the view receives their outcomes through success, failure and data
 * callbacks.
 */
package com.bravevik.qxt.ui.mine.companyedit

import com.bravevik.qxt.beans.CompanyDictionary
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

import java.io.File

class CompanyIntroEditConstract {
    interface View : BaseView {

        fun editCompanyInfoSuccess()

        fun editCompanyInfoFailed(msg: String)

        fun responseException()

        fun getCompanyDictionary(companyDictionary: List<CompanyDictionary>?)

        fun addOrReplaceCompanyImageSuccess(imagurl: String?)
    }

    interface Presenter : BasePresenter<View> {

        /**
         * fileList defaults to null, so a text-only edit can pass just the map.
         */
        fun editCompanyInfo(fileList: List<File>? = null,map: Map<String, String>)

        fun addOrReplaceCompanyImage(pairList:List<Pair<String,Any>>)

        fun getCompanyDictionarysByCompany(cid:Int)
    }
}
