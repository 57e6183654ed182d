/*
 * Pairs the view callbacks that show a page of trends or change company with the presenter calls
 * that request a page of trends and set or clear a like.
 */
package com.bravevik.qxt.ui.dynamic

import com.bravevik.qxt.beans.Trends
import com.bravevik.qxt.ui.mvp.BasePresenter
import com.bravevik.qxt.ui.mvp.BaseView

class DynamicContract {
    interface View:BaseView{
        fun getTrendsList(trendsList: List<Trends>,currentPage:Int)
        fun switchCompany(id: Int)
    }

    interface Presenter:BasePresenter<View>{
        fun getTrendsPages(currentPage: Int,pageSize: Int,id:Int,type:Int)
        fun like(id: Int,islike:Boolean)
    }
}
