/*
 * Saves and fetches a user's identity record through IIdentityService, passing each result on as
 * an Event instead of returning it.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IIdentityService
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.builder.SimpleFileUploadBodyBuilder
import com.bravevik.qxt.ui.main.fragments.MineFragment
import com.bravevik.qxt.ui.mine.certification.MineCardtificationPresenter
import com.bravevik.qxt.ui.mine.certification.idcard.IDCardtificationPresenter

class IdentityModel : BaseModel() {
    protected val service = ApiManager.retrofit.create(IIdentityService::class.java)

    fun saveOrUpdateIdentity(pairList: List<Pair<String, *>>) {
        // The form pairs are built without a progress listener, unlike the file uploads; the
        // result is addressed only to IDCardtificationPresenter.
        service.saveOrUpdateIdentity(SimpleFileUploadBodyBuilder(pairList).build()).asApi(this) {
            EventManager.post(Event(this, IDCardtificationPresenter::class.java, SubType.SAVE_OR_UPDATE_IDENTITY, it))
        }
    }

    fun getIdentityByUId(uId: Int) {
        // One lookup result is posted twice with GET_IDENTITY_BY_UID, once to MineFragment and
        // once to MineCardtificationPresenter.
        service.getIdentityByUId(uId).asApi(this) {
            EventManager.post(Event(this, MineFragment::class.java, SubType.GET_IDENTITY_BY_UID, it))
            EventManager.post(Event(this, MineCardtificationPresenter::class.java, SubType.GET_IDENTITY_BY_UID, it))
        }
    }

    object SubType : BaseModel.SubType() {
        val SAVE_OR_UPDATE_IDENTITY = 0x01
        val GET_IDENTITY_BY_UID = 0x02
    }
}
