/*
 * Forwards view requests to ProfessionModel and receives their results as events through
 * handleEvent, ignoring events whose source is not this presenter's model. Each handler unwraps an
 * ApiResponse. Code 200 counts as success, and any other code passes msg to the matching failure
 * callback. Content that is not an ApiResponse is dropped silently. Calls use mView?, so nothing
 * is delivered when no view is attached.
 */
package com.bravevik.qxt.ui.organizations.professionsetting

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ApiSubscriber
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class ProfessionSettingPresenter : BasePresenterImpl<ProfessionSettingConstract.View>(), ProfessionSettingConstract.Presenter {

    private val professionModel: ProfessionModel
    /**
     * Holds only the subscriber of the latest edit request. Load and delete calls do not keep
     * theirs.
     */
    private var apiSubscriber: ApiSubscriber<*>? = null

    init {
        professionModel = ProfessionModel()
    }

    override fun loadProfession(id: Int) {
        professionModel.getProfessionById(id)
    }

    override fun editProfession(profession: Profession) {
        // Hands the previous edit's subscriber to the model before starting a new edit, so rapid
        // toggles or renames do not keep an older request tracked. The subscriber is null on the
        // first edit.
        professionModel.release(apiSubscriber as Disposable?)
        apiSubscriber = professionModel.editProfession(profession)
    }

    override fun deleteProfession(id: Int) {
        professionModel.deleteProfession(id)
    }

    override fun handleEvent(event: Event) {
        // Checked by identity against this presenter's own model instance.
        if (event.from == professionModel) {
            // 子类型：4 加载，2 修改，3 删除
            when (event.subType) {
                ProfessionModel.SubType.TYPE_GET_PROFESSION -> handleProfessionLoad(event)
                ProfessionModel.SubType.TYPE_EDIT_PROFESSION -> handleProfessionEdit(event)
                ProfessionModel.SubType.TYPE_DELETE_PROFESSION -> handleProfessionDelete(event)
            }
        }
    }

    private fun handleProfessionLoad(event: Event) {
        (event.content as? ApiResponse<*>?)?.run {
            if (this.code != 200) {
                mView?.onProfessionLoadFailed(this.msg)
                return
            }
            // The payload is cast directly to Profession and passed to the view, which caches it.
            mView?.onProfessionLoad(data as Profession)
        }
    }

    private fun handleProfessionEdit(event: Event) {
        (event.content as? ApiResponse<*>?)?.run {
            if (this.code != 200) {
                mView?.onProfessionEditFailed(this.msg)
                return
            }
            mView?.onProfessionEdit()
        }
    }

    private fun handleProfessionDelete(event: Event) {
        (event.content as? ApiResponse<*>?)?.run {
            if (this.code != 200) {
                mView?.onProfessionDeleteFailed(this.msg)
                return
            }
            mView?.onProfessionDelete()
        }
    }
}
