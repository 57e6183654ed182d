/*
 * Passes the view's two requests to LeaveMessageModel and ProfessionModel without returning
 * anything; their replies reach handleEvent as events and are turned into view callbacks. A view
 * may be absent, so each callback is made through a null-safe call.
 */
package com.bravevik.qxt.ui.notices.addleavemessage

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.LeaveMessageModel
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl
import com.bravevik.qxt.utils.ToastUtils

class AddLeaveMessagePresenter : BasePresenterImpl<AddLeaveMessageConstract.View>(),AddLeaveMessageConstract.Presenter{

    protected var leaveMessageModel: LeaveMessageModel = LeaveMessageModel()
    protected var professionModel: ProfessionModel = ProfessionModel()

    override fun getProfessionList(companyId: Int) {
        professionModel.getProfessionList(companyId,1,1000,true)
    }


    override fun insertSelective(pairList: List<Pair<String, Any>>) {
        leaveMessageModel.insertSelective(pairList)
    }

    override fun handleEvent(event: Event) {
        super.handleEvent(event)
        // Insert replies are taken from any sender, while profession replies are taken only from
        // this presenter's own professionModel. Content of the wrong type casts to null and is
        // ignored, and code 200 means success.
        if (event.subType == LeaveMessageModel.SubType.TYPE_INSERT_SELECTIVE) {
            val d = event.content as? ApiResponse<Int>
            if (d != null) {
                if (d.code == 200) {
                    mView?.addSuccess()
                } else {
                    mView?.addFailed(d.msg)
                }
            }
        }else if(event.subType==ProfessionModel.SubType.TYPE_GET_PROFESSION_LIST && event.from == professionModel){
            val d = event.content as? ApiResponse<Page<Profession>>
            if (d != null) {
                if (d.code == 200) {
                    // On 200 both data and its records must be non-null, or the !! throws.
                    mView?.getProfessionList(d.data!!.records!!)
                } else {
                    // A failed profession load only shows a toast; the view keeps an empty list,
                    // so profession selection stays blocked.
                    ToastUtils.showToast("获取专业失败")
                }
            }
        }

    }
}
