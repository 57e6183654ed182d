/*
 * Turns the employee-edit screen's requests into ProfessionModel calls and routes the model's
 * results back to the view. Results arrive as events in handleEvent, which ignores any event from
 * another source and dispatches by subtype. A response code of 200 counts as success; any other
 * code passes its message to the failure callback. Thrown errors reach the view as onApiException.
 */
package com.bravevik.qxt.ui.organizations.employeeedit

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class EmployeeEditPresenter: BasePresenterImpl<EmployeeEditContract.View>(), EmployeeEditContract.Presenter {
    private var disposable: Disposable? = null
    private val professionModel: ProfessionModel = ProfessionModel()

    override fun loadProfessionList(employeeId: Int, companyId: Int) {
        // Releases the previous list request first, so repeated starts and refreshes keep only the
        // latest one in disposable.
        professionModel.release(disposable)
        disposable = professionModel.getProfessionListByEmployee(employeeId, companyId)
    }

    override fun deleteEmployee(employeeId: Int, companyId: Int) {
        professionModel.deleteEmployee(employeeId, companyId)
    }

    override fun handleEvent(event: Event) {
        if (event.from != professionModel) {
            return
        }

        when (event.subType) {
            ProfessionModel.SubType.TYPE_GET_PROFESSION_LIST_BY_USERID -> {
                handleProfessionListLoad(event)
            }

            ProfessionModel.SubType.TYPE_DELETE_USER_FROM_COMPANY -> {
                handleDeleteEmployee(event)
            }

            else -> {}
        }
    }

    private fun handleProfessionListLoad(event: Event) {
        // Content that is not an ApiResponse is dropped without telling the view.
        val resp: ApiResponse<Page<Profession>> = event.content as? ApiResponse<Page<Profession>> ?: return
        if (resp.code != 200) {
            mView?.onProfessionListLoadFailed(resp.msg)
        } else {
            mView?.onProfessionListLoad(resp.data)
        }
    }

    private fun handleDeleteEmployee(event: Event) {
        // As with the list, a non-ApiResponse content is ignored, so the view gets neither the
        // success nor the failure callback.
        val resp: ApiResponse<*> = event.content as? ApiResponse<*> ?: return
        if (resp.code != 200) {
            mView?.onDeleteEmployeeFailed(resp.msg)
        } else {
            mView?.onDeleteEmployee()
        }
    }

    override fun handleError(throwable: Throwable) {
        mView?.onApiException()
    }
}
