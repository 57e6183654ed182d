/*
 * Forwards company-edit requests to one CompanyModel and turns the model's result events into view
 * callbacks. Each request method only delegates to the model. Results arrive later in handleEvent,
 * which dismisses the progress dialog and switches on the event subtype. A code of 200 maps to the
 * matching success callback. Any other code reports the response message through
 * editCompanyInfoFailed, even for dictionary and image requests.
 */
package com.bravevik.qxt.ui.mine.companyedit

import android.util.Log

import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyDictionary
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import java.io.File

class CompanyIntroEditPresenter : BasePresenterImpl<CompanyIntroEditConstract.View>(), CompanyIntroEditConstract.Presenter {

    private val companyModel: CompanyModel= CompanyModel()

    override fun editCompanyInfo(fileList: List<File>?, map: Map<String, String>) {
        companyModel.editCompanyInfo(fileList, map)
    }

    override fun addOrReplaceCompanyImage(pairList: List<Pair<String, Any>>) {
        Log.e("xuad",pairList.toString())
        companyModel.addOrReplaceCompanyImage(pairList)
    }

    override fun getCompanyDictionarysByCompany(cid: Int) {
        companyModel.getCompanyDictionarysByCompany(cid)
    }


    override fun handleEvent(event: Event) {
        // The base handling runs first, then the dialog is dismissed for every event, whatever its
        // subtype.
        super.handleEvent(event)
        MProgressDialog.dismissProgress()
        when (event.subType) {

            CompanyModel.SubType.TYPE_EDIT_COMPANY_INFO -> {

                val response: ApiResponse<*>? = event.content as ApiResponse<*>?
                response!!.code.let {
                    if (it == 200) {
                        mView?.editCompanyInfoSuccess()
                    } else {
                        mView?.editCompanyInfoFailed(response.msg!!)
                    }
                }
            }

            CompanyModel.SubType.TYPE_GET_COMPANY_DICTIONARYS_BY_COMPANY -> {
                var response: ApiResponse<*>? = event.content as? ApiResponse<*>
                response!!.code.let {
                    if (it == 200) {
                        // Unchecked cast: the data is assumed to be a list of CompanyDictionary.
                        mView?.getCompanyDictionary(response?.data as List<CompanyDictionary>)
                    } else {
                        mView?.editCompanyInfoFailed(response!!.msg!!)
                    }
                }
            }

            CompanyModel.SubType.TYPE_ADD_OR_REPLACE_COMPANY_IMAGE -> {
                var response: ApiResponse<*>? = event.content as? ApiResponse<*>
                response!!.code.let {
                    if (it == 200) {
                        // The data is cast to String and passed to the view as the image URL.
                        mView?.addOrReplaceCompanyImageSuccess(response?.data as String)
                    } else {
                        mView?.editCompanyInfoFailed(response!!.msg!!)
                    }
                }
            }

        }
    }

}
