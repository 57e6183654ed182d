/*
 * Asks the version service for the latest version of the named app and, in the block passed to
 * asApi, posts the result as two events tagged GET_LAST_VERSION_BY_APP_PAGES, one addressed to
 * MainActivity and one to SettingActiivity, so both screens receive the same data.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IVersionService
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Version
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.mine.SettingActiivity

import java.lang.reflect.Type

class VersionModel : BaseModel() {

    object SubType : BaseModel.SubType() {
        var GET_LAST_VERSION_BY_APP_PAGES = 1
    }

    protected val service = ApiManager.retrofit.create(IVersionService::class.java)

    fun getLastVersionByAppPages(appName: String) {
        service.getLastVersionByAppPages(appName).asApi(this) {
            EventManager.post(Event(this@VersionModel, MainActivity::class.java, SubType.GET_LAST_VERSION_BY_APP_PAGES, it))
            EventManager.post(Event(this@VersionModel, SettingActiivity::class.java, SubType.GET_LAST_VERSION_BY_APP_PAGES, it))
        }
    }
}
