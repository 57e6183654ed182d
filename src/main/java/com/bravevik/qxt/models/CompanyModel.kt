/*
 * Fetches company data from a remote service and hands each response to interested screens as an
 * event. Each public method builds a request from ICompanyService or ICompanyApprovalService and
 * passes it to asApi. asApi is given a block that receives the response as `it`. The block posts
 * an Event carrying a target class and a SubType code through EventManager. A few calls also keep
 * state: getCompanys and getCompanyById write companies to the local DAO, and getCompanys and
 * getUserCompanyInfoPages fill the shared companion fields that clearMemory resets.
 */
package com.bravevik.qxt.models

import android.util.Log
import com.google.gson.Gson
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.ICompanyApprovalService
import com.bravevik.qxt.apis.ICompanyService
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.CompanyApproval
import com.bravevik.qxt.beans.CompanyDictionary
import com.bravevik.qxt.beans.CompanyUserInfo
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.CompanyEntity
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.ui.ExEaseChatFragment
import com.bravevik.qxt.models.builder.FileUploadBodyBuilder
import com.bravevik.qxt.models.builder.JsonRequestBodyBuilder
import com.bravevik.qxt.models.builder.SimpleFileUploadBodyBuilder
import com.bravevik.qxt.ui.companyintro.IntroPresenter
import com.bravevik.qxt.ui.friends.details.FriendsDetailsPresenter
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.main.fragments.MineFragment
import com.bravevik.qxt.ui.main.fragments.chatlist.ChatListPresenter
import com.bravevik.qxt.ui.mine.companyedit.CompanyContentEditActiivity
import com.bravevik.qxt.ui.mine.companyedit.CompanyIntroEditPresenter
import com.bravevik.qxt.ui.mine.createcompany.CompanyManagerActiivity
import com.bravevik.qxt.ui.mine.joincompany.CompanyJoinPresenter
import java.io.File

class CompanyModel : BaseModel() {

    /**
     * Codes that tag each posted Event so a receiver can tell responses apart. This matters
     * because one class, such as MineFragment or CompanyIntroEditPresenter, receives several
     * kinds. The used values run from 1 to 12 and are all distinct.
     */
    object SubType: BaseModel.SubType() {
        var TYPE_COMPANY_MODEL = -1
        val TYPE_COMPANY_LIST = 1
        var TYPE_MY_COMPANY_PAGES = 2
        var TYPE_USER_COMPANY_APPROVAL = 3
        var TYPE_EDIT_COMPANY_INFO = 4
        var TYPE_INSERT_SELECTIVE = 5
        var TYPE_GET_COMPANY_DICTIONARYS_BY_COMPANY = 6
        var TYPE_ADD_OR_REPLACE_COMPANY_IMAGE = 7
        var TYPE_SEARCH_COMPANY_PAGES = 8
        var TYPE_COMPANY_BY_ID = 9
        var GET_COMPANY_ROLES = 10
        var  GET_USER_COMPANY_INFO_PAGES = 11
        var GET_USER_COMPANYINFO_PAGES_WITH_UID = 12

    }

    /**
     * Both service proxies come from the shared ApiManager.retrofit instance and are created once
     * per CompanyModel instance.
     */
    protected val companyService = ApiManager.retrofit.create(ICompanyService::class.java)
    protected val companyApprovalService = ApiManager.retrofit.create(ICompanyApprovalService::class.java)

    /**
     * Requests page 1 with a page size of 10000 so the whole list arrives in one page.
     * currentCompany is only filled when it is still null, so an earlier selection survives a
     * refresh. With an empty or missing list it stays null. The DAO insert is skipped when records
     * is null, but the MainActivity event is posted in every case.
     */
    fun getCompanys() {
        asApi(companyService.getCompanyList(1, 10000),this) {
            companyList = it.data?.records
            if (currentCompany == null) {
                currentCompany = companyList?.firstOrNull()
            }
            it.data?.records?.let {
                DaoManager.getInstance().companyDao().insertList(CompanyEntity.fromCompanyList(it))
            }
            EventManager.post(Event(this, MainActivity::class.java, SubType.TYPE_COMPANY_LIST, it))
        }
    }

    fun getMyCompanyPages() {
        asApi(companyService.getMyCompanyPages(1, 10000),this) {
            EventManager.post(Event(this, CompanyManagerActiivity::class.java, SubType.TYPE_MY_COMPANY_PAGES, it))
        }
    }

    /**
     * A null status is passed to the service unchanged, and the same response goes to both
     * CompanyManagerActiivity and MineFragment.
     */
    fun getUserCompanyApproval(status: Int? = null) {
        asApi(companyApprovalService.getUserCompanyApproval(status, 1, 10000),this) {
            EventManager.post(Event(this, CompanyManagerActiivity::class.java, SubType.TYPE_USER_COMPANY_APPROVAL, it))
            EventManager.post(Event(this, MineFragment::class.java, SubType.TYPE_USER_COMPANY_APPROVAL, it))
        }
    }

    /**
     * Both arguments are optional; the form fields in map and the files in fileList go into one
     * request body built by FileUploadBodyBuilder.
     */
    fun editCompanyInfo(fileList: List<File>? = null, map: Map <String,Any>?= null) {
        var fileUploadBody = FileUploadBodyBuilder(map = map,fileList = fileList).build()
        asApi(companyService.editCompanyInfo(fileUploadBody),this) {
            EventManager.post(Event(this, CompanyIntroEditPresenter::class.java, SubType.TYPE_EDIT_COMPANY_INFO, it))
        }
    }


    /**
     * The dictionary is serialized into a JSON body. The result goes out through modelPost rather
     * than EventManager.post.
     */
    fun insertSelective(companyDictionary: CompanyDictionary) {
        var requestBody = JsonRequestBodyBuilder(companyDictionary).build()
        asApi(companyService.insertSelective(requestBody), this) {
           modelPost(this, CompanyContentEditActiivity::class.java, SubType.TYPE_INSERT_SELECTIVE, it)
        }
    }

    fun getCompanyDictionarysByCompany(cid: Int) {
        asApi(companyService.getCompanyDictionarysByCompany(cid), this) {
            EventManager.post(Event(this, CompanyIntroEditPresenter::class.java, SubType.TYPE_GET_COMPANY_DICTIONARYS_BY_COMPANY, it))
        }
    }

    /**
     * The pair list is logged as JSON before SimpleFileUploadBodyBuilder turns it into the upload
     * body.
     */
    fun addOrReplaceCompanyImage(pairList: List<Pair<String, Any>>) {
        Log.i("xuad",Gson().toJson(pairList))
        var body = SimpleFileUploadBodyBuilder(list = pairList).build()
        asApi(companyService.addOrReplaceCompanyImage(body), this) {
            EventManager.post(Event(this, CompanyIntroEditPresenter::class.java, SubType.TYPE_ADD_OR_REPLACE_COMPANY_IMAGE, it))
        }
    }

    /**
     * keywords comes first here but is passed last to searchCompanyPages, after pageNum and
     * pageSize.
     */
    fun searchCompanyPages(keywords: String,pageNum:Int,pageSize:Int) = asApi(companyService.searchCompanyPages(pageNum,pageSize,keywords),this) {
        EventManager.post(Event(this, CompanyJoinPresenter::class.java, SubType.TYPE_SEARCH_COMPANY_PAGES, it))
    }

    /**
     * The DAO dictionary row is updated from it.data before IntroPresenter is notified, so local
     * storage is written ahead of the event.
     */
    fun getCompanyById(id: Int,withDictionaryInfo: Boolean, withMajorInfo: Boolean) = asApi(companyService.getCompanyById(id, withDictionaryInfo, withMajorInfo),this) {
        DaoManager.getInstance().companyDao().updateDictionary(CompanyEntity.fromCompany(it.data))
        EventManager.post(Event(this,IntroPresenter::class.java, SubType.TYPE_COMPANY_BY_ID, it))
    }

    fun getCompanyRoles(uid: Int) {
        asApi(companyService.getCompanyRoles(uid),this) {
            EventManager.post(Event(this,MineFragment::class.java, SubType.GET_COMPANY_ROLES, it))
        }
    }

    /**
     * The cache is updated only when the code is 200 and at least one record came back. With three
     * records, only index 0 becomes myCompanyUserInfo, and its companyName becomes
     * userCompanyName. Otherwise the previous values are kept. The event is always posted: isMain
     * sends it only to MainActivity, else to ChatListPresenter and MineFragment.
     */
    fun getUserCompanyInfoPages(pageNum:Int,pageSize:Int,isMain:Boolean=false) {
        asApi(companyService.getUserCompanyInfoPages(pageNum, pageSize),this){
            if (it.code == 200) {
                if (it.data?.records != null && it.data?.records?.size!! >0){
                    myCompanyUserInfo = it.data?.records!![0]
                    userCompanyName = it.data?.records?.get(0)?.companyName
                }
            }
            if (isMain) {
                EventManager.post(Event(this,MainActivity::class.java, SubType.GET_USER_COMPANY_INFO_PAGES, it))
            } else {
                EventManager.post(Event(this,ChatListPresenter::class.java, SubType.GET_USER_COMPANY_INFO_PAGES, it))
                EventManager.post(Event(this,MineFragment::class.java, SubType.GET_USER_COMPANY_INFO_PAGES, it))
            }
        }
    }

    /**
     * Looks up another user by uId and leaves the companion cache untouched. The response is
     * posted to FriendsDetailsPresenter and ExEaseChatFragment.
     */
    fun getUserCompanyInfoPagesWithUId(uId: Int, pageNum:Int, pageSize:Int) {
        asApi(companyService.getUserCompanyInfoPagesWithUId(uId,pageNum, pageSize),this){
            EventManager.post(Event(this, FriendsDetailsPresenter::class.java,SubType.GET_USER_COMPANYINFO_PAGES_WITH_UID, it))
            EventManager.post(Event(this, ExEaseChatFragment::class.java,SubType.GET_USER_COMPANYINFO_PAGES_WITH_UID, it))
        }
    }







    /**
     * Shared across every CompanyModel instance, so any instance's callbacks see and change the
     * same values.
     */
    companion object {
//        公司列表信息
        var companyList: List<Company>? =null
//        当前公司信息
        var currentCompany : Company? = null
//        我入驻的公司（目前只存贮一个）
        var myCompanyUserInfo: CompanyUserInfo? =null
//        存储用户入驻的公司名称
        var userCompanyName: String? = null

        /**
         * companyList is not reset. Because currentCompany becomes null, the next getCompanys call
         * picks the first listed company again.
         */
        fun clearMemory() {
            myCompanyUserInfo =null
            userCompanyName = null
            currentCompany = null
        }
    }
}
