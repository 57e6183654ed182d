/*
 * Loads pages of collect entities from the DAO with RxJava, running each query on the io scheduler
 * and delivering its result on the Android main thread. getList chooses between the all-types
 * query and the type-filtered query depending on whether type is null. getSearchList passes the
 * search text and page to a separate DAO query. Every path copies the emitted list into a mutable
 * list and gives it to getCollectList, and the result is dropped if mView is null at delivery.
 */
package com.bravevik.qxt.ui.mine.collect

import com.bravevik.qxt.beans.entity.CollectEntity
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MineCollectPresenter : BasePresenterImpl<MineCollectConstract.View>(), MineCollectConstract.Presenter {



    override fun getSearchList(content: String, currentPage: Int) {
        DaoManager.getInstance().collectDao().getSearchList(content,currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t: List<CollectEntity>? -> mView?.getCollectList(t!!.toMutableList()) }
    }
    override fun getList(currentPage:Int,type: Int?) {
        // With no type, entries of every type are read; otherwise only entries of the given type
        // come back for that page.
        if (null == type){
            DaoManager.getInstance().collectDao().getCollectAllList(currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t: List<CollectEntity>? -> mView?.getCollectList(t!!.toMutableList()) }
        } else {
            DaoManager.getInstance().collectDao().getCollectList(type,currentPage)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { t: List<CollectEntity>? -> mView?.getCollectList(t!!.toMutableList()) }
        }


    }
}
