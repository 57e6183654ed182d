/*
 * MVP contract for the message details screen: the Presenter starts reads of read status, the
 * user's company role and paged replies, plus reply inserts, and the View receives the reply list,
 * a role flag and the insert outcome.
 */
package com.bravevik.qxt.ui.notices.leavemesagedetails

import com.bravevik.qxt.beans.LeaveMessageReply
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class LeaveMessageDetailsConstract {
    interface View : BaseView {
        fun getLeaveMessageReply(list: List<LeaveMessageReply>)

        /**
         * Receives true when the user's company roles include manager or owner.
         */
        fun getRole(role: Boolean)

        /**
         * 新增失败
         */
        fun addFailed(msg: String?)

        /**
         * 新增成功
         */
        fun addSuccess()

    }

    interface Presenter : BasePresenter<View> {
        //阅读消息
        fun changeReadStatus(mId: Int)

        //阅读申请消息
        fun changeApplyReadStatus(mId: Int)

        /**
         * 根据公司 id & userId 查询角色
         */
        fun getCompanyRole(companyId: Int, uId: Int)

        /**
         * 分页获取留言消息回复信息
         */
        fun getLeaveMessageReplyPagesByMId(mId: Int, pageNum: Int, pageSize: Int)

        /**
         * 插入单个留言回复
         */
        fun insertSelective(leaveMessageReply: LeaveMessageReply)
    }
}
