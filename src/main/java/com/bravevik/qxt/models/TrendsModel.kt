/*
 * Wraps the trends service: each method sends one request and, in the asApi callback, posts the
 * response as an Event addressed to the screens or presenters that show it. Receivers tell replies
 * apart by target class plus SubType, whose ids 1 to 6 are distinct within this model.
 * getTrendsPages is the only method that also writes to the local database.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.ITrendsService
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.models.builder.SimpleFileUploadBodyBuilder
import com.bravevik.qxt.ui.dynamic.DynamicPresenter
import com.bravevik.qxt.ui.dynamic.addTrends.AddDynamicPresenter
import com.bravevik.qxt.ui.dynamic.allcompany.DynamicAllActiivity
import com.bravevik.qxt.ui.dynamic.person.MinedynamicActiivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsItemActivity
import com.bravevik.qxt.ui.friends.details.FriendsDetailsPresenter
import com.bravevik.qxt.ui.mine.companymanager.DynamicManagerActiivity

class TrendsModel : BaseModel() {
    object SubType: BaseModel.SubType() {
        //获取动态
        val TYPE_GET_All_TRENDS = 1
        val TYPE_ADD_TRENDS = 2
        val TYPE_REMOVE_TRENDS = 3
        val TYPE_LIKE = 4
        val TYPE_UNLIKE = 5
        val TYPE_ALL_COMPANY_TRENDS_PAGES = 6
    }
    protected val trendsService = ApiManager.retrofit.create(ITrendsService::class.java)
    /**
     * 分页获取所有朋友动态
     */
    fun getTrendsPages(currentPage: Int, pageSize: Int, id: Int, type: Int) {
        trendsService.getTrendsPages(currentPage, pageSize, id, type)
                .asApi(this) {
                    // The receivers depend only on type, not on id. Type 0 goes to the management
                    // and feed screens, and any other value goes to the friend-detail presenter
                    // and the personal page.
                    when (type) {
                        0 -> {
                            // Records are cached through the trends DAO before the events are
                            // posted. When data or records is null, the insert is skipped but the
                            // same response is still posted.
                            it.data?.records?.run {
                                DaoManager.getInstance().trendsDao().insertList(this)
                            }
                            //动态管理界面
                            EventManager.post(Event(this, DynamicManagerActiivity::class.java, SubType.TYPE_GET_All_TRENDS, it))
                            //动态界面
                            EventManager.post(Event(this, DynamicPresenter::class.java, SubType.TYPE_GET_All_TRENDS, it))
                        }
                        else -> {
                            //朋友动态界面
                            EventManager.post(Event(this, FriendsDetailsPresenter::class.java, SubType.TYPE_GET_All_TRENDS, it))
                            //个人界面
                            EventManager.post(Event(this, MinedynamicActiivity::class.java, SubType.TYPE_GET_All_TRENDS, it))
                        }
                    }

                }
    }
    /**
     * 发动态
     */
    fun addTrends(pairList: List<Pair<String, Any?>>) {
        // The key/value pairs, whose values may be null or files, are built into an upload body,
        // and the reply goes only to AddDynamicPresenter.
        trendsService.addTrends(SimpleFileUploadBodyBuilder(pairList).build())
                .asApi(this) {
                    EventManager.post(Event(this, AddDynamicPresenter::class.java, SubType.TYPE_ADD_TRENDS, it))
                }
    }

    //删除 TrendsId
    fun removeTrends(cid: Int) {
        trendsService.removeTrends(cid)
                .asApi(this) {
                    // The management screen and the detail item screen both receive the same
                    // removal result.
                    EventManager.post(Event(this, DynamicManagerActiivity::class.java, SubType.TYPE_REMOVE_TRENDS, it))
                    EventManager.post(Event(this, FriendsDetailsItemActivity::class.java, SubType.TYPE_REMOVE_TRENDS, it))
                }
    }

    /**
     * 点赞
     */
    fun like(cid: Int) {
        // Like and unlike results go only to the management screen, each under its own subtype so
        // the two replies can be told apart.
        trendsService.like(cid)
                .asApi(this) {
                    EventManager.post(Event(this, DynamicManagerActiivity::class.java, SubType.TYPE_LIKE, it))
                }

    }

    /**
     * 取消点赞
     */
    fun unlike(cid: Int) {
        trendsService.unlike(cid)
                .asApi(this) {
                    EventManager.post(Event(this, DynamicManagerActiivity::class.java, SubType.TYPE_UNLIKE, it))
                }
    }

    /**
     * 分页获取所有公司动态
     */
    fun getAllCompanyTrendsPages(currentPage: Int, pageSize: Int) {
        // Company-wide pages go to DynamicAllActiivity alone, under subtype 6 rather than the
        // subtype 1 used by getTrendsPages.
        trendsService.getAllCompanyTrendsPages(currentPage, pageSize)
                .asApi(this) {
                    EventManager.post(Event(this, DynamicAllActiivity::class.java, SubType.TYPE_ALL_COMPANY_TRENDS_PAGES, it))
                }
    }

}
