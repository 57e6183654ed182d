/*
 * Declares the contract between the profession settings screen and its presenter. Each of the
 * three presenter requests (load, edit and delete) has a matching pair of view callbacks. The
 * success callback is for the request's result, and the failure callback carries the server
 * message, which may be null.
 */
package com.bravevik.qxt.ui.organizations.professionsetting

import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class ProfessionSettingConstract {
    interface Presenter: BasePresenter<View> {

        /**
         * 加载指定ID的专业信息
         */
        fun loadProfession(id: Int)

        /**
         * 提交专业修改信息
         */
        fun editProfession(profession: Profession)

        /**
         * 删除指定ID的专业
         */
        fun deleteProfession(id: Int)
    }

    interface View: BaseView {

        /**
         * 显示专业信息
         */
        fun onProfessionLoad(profession: Profession)

        /**
         * 信息加载失败
         */
        fun onProfessionLoadFailed(msg: String?)

        /**
         * 修改专业信息成功
         */
        fun onProfessionEdit()

        /**
         * 修改专业信息失败
         */
        fun onProfessionEditFailed(msg: String?)

        /**
         * 删除专业 成功
         */
        fun onProfessionDelete()

        /**
         * 删除专业 失败
         */
        fun onProfessionDeleteFailed(msg: String?)
    }
}
