/*
 * Adds a chosen set of friends as employees of one profession and reports the outcome through a
 * callback. When the select screen is created, it registers on the app event bus and hands
 * companyId and professionId to the activity's presenter. doAction stores the callback and starts
 * the request on its own ProfessionModel. The model's reply comes back as an Event, which
 * handleEvent filters and turns into a toast plus a callback result. doOnDestroy must run to
 * unregister from the bus and release the model; instances travel between components as a
 * Parcelable.
 */
package com.bravevik.qxt.ui.friends.friendselect.action

import android.os.Parcel
import android.os.Parcelable

import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectActivity
import com.bravevik.qxt.utils.ToastUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description 选择好友行为回调 - 将员工列表添加进专业
 */
class AddEmployeesToProfessionAction(val companyId: Int, val professionId: Int, val professionName: String?) :
    FriendSelectAction(), EventReceiver {
    /**
     * Set by doAction and null until then, so results or errors that arrive earlier invoke
     * nothing.
     */
    private var callback: ((Boolean) -> Unit)? = null

    private val professionModel = ProfessionModel()

    /**
     * Reads the values in the order writeToParcel writes them: companyId, professionId, then
     * professionName, which may be null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    )

    /**
     * Bus entry point, delivered on the main thread; it only forwards to the EventReceiver default
     * implementation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super<EventReceiver>.onDispatchEvent(event)
    }

    override fun doOnCreate(activity: FriendSelectActivity) {
        // 注册事件
        EventManager.eventBus.register(this)

        activity.mPresenter.setModelEmployeesWithProfession(companyId, professionId)
    }

    override fun doOnDestroy(activity: FriendSelectActivity) {
        // 反注册
        EventManager.eventBus.unregister(this)
        professionModel.releaseAll()
    }

    /**
     * Every friend must have a non-null id, or the map throws before any request is sent. Only the
     * ids and professionId go to the model; companyId is not passed here.
     */
    override fun doAction(activity: FriendSelectActivity, friends: List<Friend>, callback: (Boolean) -> Unit) {
        this.callback = callback
        professionModel.addEmployeeListToProfession(friends.map { it.id!! }, professionId)
    }

    override fun handleEvent(event: Event) {
        // Events from other sources, or from this model with any other sub-type, are ignored.
        when (event.from) {
            professionModel -> {
                when (event.subType) {
                    // 添加员工到专业的结果
                    ProfessionModel.SubType.TYPE_ADD_USER_LIST_TO_PROFESSION -> {
                        handleAddEmployeesToProfession(event)
                    }
                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        callback?.invoke(false)
    }

    /**
     * Content that is not an ApiResponse leaves the callback uncalled. Any code other than 200
     * counts as failure: for example, code 500 shows "添加失败" with the server message and passes
     * false.
     */
    private fun handleAddEmployeesToProfession(event: Event) {
        val response: ApiResponse<Any?>? = event.content as? ApiResponse<Any?>
        response?.apply {
            if (code != 200) {
                ToastUtils.showToast("添加失败 $msg")
                callback?.invoke(false)
            } else {
                ToastUtils.showToast("添加成功")
                callback?.invoke(true)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(companyId)
        parcel.writeInt(professionId)
        parcel.writeString(professionName)
    }

    companion object CREATOR : Parcelable.Creator<AddEmployeesToProfessionAction> {
        override fun createFromParcel(parcel: Parcel): AddEmployeesToProfessionAction {
            return AddEmployeesToProfessionAction(parcel)
        }

        override fun newArray(size: Int): Array<AddEmployeesToProfessionAction?> {
            return arrayOfNulls(size)
        }
    }
}
