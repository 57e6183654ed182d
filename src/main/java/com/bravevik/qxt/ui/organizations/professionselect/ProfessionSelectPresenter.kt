/*
 * Forwards the activity's requests to ProfessionModel and turns the model's events back into View
 * callbacks. Each request kind keeps the Disposable it returns, and results arrive later through
 * handleEvent, which accepts only events sent by this presenter's model and routes them by
 * subtype. Every handler reads an ApiResponse, treats code 200 as success and passes the message
 * of any other code to the matching failure callback.
 */
package com.bravevik.qxt.ui.organizations.professionselect

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class ProfessionSelectPresenter : BasePresenterImpl<ProfessionSelectConstract.View>(), ProfessionSelectConstract.Presenter {

    /**
     * Each presenter owns its own model instance, and the sender check in handleEvent matches
     * against this instance.
     */
    private val professionModel = ProfessionModel()

    /**
     * One slot per request kind, so a new request releases only the earlier request of the same
     * kind.
     */
    private var disposable: Disposable? = null
    private var disposableEmployeeProfession: Disposable? = null
    private var disposableEditEmployeeProfession: Disposable? = null

    override fun loadProfessionList(companyId: Int, pageNum: Int, pageSize: Int) {
        professionModel.release(disposable)
        disposable = professionModel.getProfessionList(companyId, pageNum, pageSize, false)
    }

    override fun addProfession(profession: Profession) {
        // No disposable is kept for adds, so earlier adds are never released here.
        professionModel.addProfession(profession)
    }

    override fun loadEmployeeProfessionList(employeeId: Int, companyId: Int) {
        professionModel.release(disposableEmployeeProfession)
        disposableEmployeeProfession = professionModel.getProfessionListByEmployee(employeeId, companyId)
    }

    override fun editEmployeeProfessionList(employeeId: Int, companyId: Int, professionIds: List<Int>) {
        professionModel.release(disposableEditEmployeeProfession)
        disposableEditEmployeeProfession = professionModel.editEmployeeProfessionList(professionIds, employeeId, companyId)
    }

    override fun handleEvent(event: Event) {
        // Events from other senders are ignored, and subtypes not listed below fall through with
        // no effect.
        if (event.from == professionModel) {
            // event sub types sent by ProfessionModel
            when (event.subType) {
                ProfessionModel.SubType.TYPE_ADD_PROFESSION -> handleProfessionAdd(event)
                ProfessionModel.SubType.TYPE_GET_PROFESSION_LIST -> handleProfessionLoad(event)
                ProfessionModel.SubType.TYPE_GET_PROFESSION_LIST_BY_USERID -> handleEmployeProfessionListLoad(event)
                ProfessionModel.SubType.TYPE_EDIT_USER_PROFESSION_LIST -> handleEmployeeProfessionListEdit(event)
            }
        }
    }

    private fun handleProfessionLoad(event: Event) {
        // as? checks only the ApiResponse type because the generic argument is erased; content of
        // any other type makes the handler do nothing, and a success with null data throws.
        var response = event.content as? ApiResponse<Page<Profession>>
        if (response != null) {
            if (response.code != 200) {
                // mView may be null, in which case the result is dropped.
                mView?.onProfessionLoadFailed(response.msg)
            } else {
                mView?.onProfessionsLoad(response.data!!)
            }
        }
    }

    private fun handleProfessionAdd(event: Event) {
        var response = event.content as? ApiResponse<Profession>
        if (response != null) {
            if (response.code != 200) {
                mView?.onProfessionAddFailed(response.msg)
            } else {
                mView?.onProfessionAdd()
            }
        }
    }

    private fun handleEmployeProfessionListLoad(event: Event) {
        var response = event.content as? ApiResponse<Page<Profession>>
        if (response != null) {
            if (response.code != 200) {
                mView?.onEmployeeProfessionListLoadFailed(response.msg)
            } else {
                mView?.onEmployeeProfessionListLoad(response.data!!)
            }
        }
    }

    private fun handleEmployeeProfessionListEdit(event: Event) {
        // The edit result's payload is never read, so Any is enough here.
        var response = event.content as? ApiResponse<Any>
        if (response != null) {
            if (response.code != 200) {
                mView?.onEmployeeProfessionListEditFailed(response.msg)
            } else {
                mView?.onEmployeeProfressionListEdit()
            }
        }
    }
}
