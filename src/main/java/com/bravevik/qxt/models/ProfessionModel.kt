/*
 * Wraps the profession, company and company-approval Retrofit services for the organization
 * screens. Each public method sends one request, turns it into an ApiSubscriber with asApi(this),
 * and in the block it hands to asApi posts the response to one or more presenter or action
 * classes. Each post carries a SubType code so the receiver knows which request the data answers.
 * Two list loaders also write records into the local database through DaoManager before posting.
 * The only ordering the code relies on is paging: only page 1 of a profession's friend list
 * replaces the cached rows.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.ICompanyApprovalService
import com.bravevik.qxt.apis.ICompanyService
import com.bravevik.qxt.apis.IProfessService
import com.bravevik.qxt.beans.entity.HomeFriendEntity
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.models.builder.JsonRequestBodyBuilder
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectPresenter
import com.bravevik.qxt.ui.friends.friendselect.action.AddEmployeesToProfessionAction
import com.bravevik.qxt.ui.notices.addleavemessage.AddLeaveMessagePresenter
import com.bravevik.qxt.ui.organizations.employeeedit.EmployeeEditPresenter
import com.bravevik.qxt.ui.organizations.employeesearch.EmployeeSearchPresenter
import com.bravevik.qxt.ui.organizations.organization.OrganizationPresenter
import com.bravevik.qxt.ui.organizations.professionselect.ProfessionSelectPresenter
import com.bravevik.qxt.ui.organizations.professionsetting.ProfessionSettingPresenter
import com.bravevik.qxt.ui.profession.ProfessionPresenter

class ProfessionModel : BaseModel() {
    /**
     * These codes tag each posted result. Some tags are shared across methods, so a receiver
     * cannot always tell the source request from the code alone. For example,
     * TYPE_GET_USERS_BY_COMPANY_ID is posted both for company employees and for employees with a
     * profession.
     */
    object SubType : BaseModel.SubType() {
        const val TYPE_ADD_PROFESSION = 0x01
        const val TYPE_EDIT_PROFESSION = 0x02
        const val TYPE_DELETE_PROFESSION = 0x03
        const val TYPE_GET_PROFESSION = 0x04
        const val TYPE_GET_PROFESSION_LIST = 0x05
        const val TYPE_ADD_USER_TO_PROFESSION = 0x06
        const val TYPE_DELETE_USER_FROM_PROFESSION = 0x07
        const val TYPE_GET_USERS_BY_PROFESSION_ID = 0x08
        const val TYPE_GET_USERS_BY_COMPANY_ID = 0x09
        const val TYPE_SEARCH_EMPLOYEES = 0x0a
        const val TYPE_ADD_USER_LIST_TO_PROFESSION = 0x0b
        const val TYPE_GET_PROFESSION_LIST_BY_USERID = 0x0c
        const val TYPE_EDIT_USER_PROFESSION_LIST = 0x0d
        const val TYPE_DELETE_USER_FROM_COMPANY = 0x0e
    }

    /**
     * Each model instance creates its own service proxies from the shared ApiManager.retrofit.
     */
    private val professionService = ApiManager.retrofit.create(IProfessService::class.java)
    private val companyService = ApiManager.retrofit.create(ICompanyService::class.java)
    /**
     * Despite its name, this holds an ICompanyApprovalService proxy, and only deleteEmployee uses
     * it.
     */
    private val companyApprovalModel = ApiManager.retrofit.create(ICompanyApprovalService::class.java)

    /**
     * The profession is serialized into a JSON request body. The result goes to two presenters so
     * both the organization view and the profession picker can see the new entry.
     */
    fun addProfession(profession: Profession) {
        professionService.addProfession(JsonRequestBodyBuilder(profession).build())
            .asApi(this) {
                modelPost(OrganizationPresenter::class.java, SubType.TYPE_ADD_PROFESSION, it)
                modelPost(ProfessionSelectPresenter::class.java, SubType.TYPE_ADD_PROFESSION, it)
            }
    }

    /**
     * Unlike addProfession, this returns the ApiSubscriber built by asApi to the caller.
     */
    fun editProfession(profession: Profession): ApiSubscriber<*> =
        professionService.editProfession(JsonRequestBodyBuilder(profession).build())
            .asApi(this) {
                modelPost(ProfessionSettingPresenter::class.java, SubType.TYPE_EDIT_PROFESSION, it)
            }

    fun deleteProfession(id: Int) {
        professionService.deleteProfession(id)
            .asApi(this) {
                modelPost(ProfessionSettingPresenter::class.java, SubType.TYPE_DELETE_PROFESSION, it)
            }
    }

    fun getProfessionById(id: Int) {
        professionService.getProfessionById(id)
            .asApi(this) {
                modelPost(ProfessionSettingPresenter::class.java, SubType.TYPE_GET_PROFESSION, it)
            }
    }

    /**
     * Loads one page of members for a profession. It may refresh that profession's cached friend
     * rows, then posts the page to two presenters.
     */
    fun getFriendListByProfessionId(professionId: Int, pageNum: Int, pageSize: Int) : ApiSubscriber<*> =
        professionService.getFriendListByProfessionId(professionId, pageNum, pageSize)
            .asApi(this) {
                // Only the first page rebuilds the cache: rows for this professionId are deleted
                // and then replaced with the new records. With pageNum=1 and 20 records, the cache
                // ends up holding exactly those 20. With pageNum=2, the cache is left untouched.
                // If records is null, nothing is deleted.
                if (pageNum == 1) {
                    it.data?.records?.let { list ->
                        DaoManager.getInstance().homeFriendDao().deleteList(professionId)
                        DaoManager.getInstance().homeFriendDao()
                            .insertList(HomeFriendEntity.fromFriendList(list, professionId))
                    }
                }
                // Tag the first record with the profession it was loaded for
                it.data?.records?.let { list ->
                    list.firstOrNull()?.professionId = professionId
                }
                // Both presenters receive the same response object, with the tag already set on
                // the first record. An empty page has no record to tag.
                modelPost(OrganizationPresenter::class.java, SubType.TYPE_GET_USERS_BY_PROFESSION_ID, it)
                modelPost(ProfessionPresenter::class.java, SubType.TYPE_GET_USERS_BY_PROFESSION_ID, it)
            }

    /**
     * noHidden is passed straight to the service. It defaults to false and also accepts null.
     */
    fun getProfessionList(companyId: Int, pageNum: Int, pageSize: Int, noHidden: Boolean? = false) : ApiSubscriber<*> =
        professionService.getProfessionListByCompanyId(companyId, pageNum, pageSize, noHidden)
            .asApi(this) {
                // Every page is inserted without deleting anything first, so records from later
                // pages add to the cached ones rather than replacing them.
                it.data?.records?.let { list ->
                    DaoManager.getInstance().professionDao().insertList(list)
                }
                modelPost(OrganizationPresenter::class.java, SubType.TYPE_GET_PROFESSION_LIST, it)
                modelPost(ProfessionSelectPresenter::class.java, SubType.TYPE_GET_PROFESSION_LIST, it)
                modelPost(ProfessionPresenter::class.java, SubType.TYPE_GET_PROFESSION_LIST, it)
                modelPost(AddLeaveMessagePresenter::class.java, SubType.TYPE_GET_PROFESSION_LIST, it)
            }

    /**
     * Posts the same response to the organization screen and the friend picker under one shared
     * code.
     */
    fun getEmployeesByCompanyId(companyId: Int, pageNum: Int, pageSize: Int): ApiSubscriber<*> =
        companyService.getEmployeesByCompanyId(companyId, pageNum, pageSize)
            .asApi(this) {
                modelPost(OrganizationPresenter::class.java, SubType.TYPE_GET_USERS_BY_COMPANY_ID, it)
                modelPost(FriendSelectPresenter::class.java, SubType.TYPE_GET_USERS_BY_COMPANY_ID, it)
            }

    fun searchEmployees(keywords: String, pageNum: Int, pageSize: Int, companyId: Int): ApiSubscriber<*> =
        companyService.searchEmployees(keywords, pageNum, pageSize, companyId)
            .asApi(this) {
                modelPost(FriendSelectPresenter::class.java, SubType.TYPE_SEARCH_EMPLOYEES, it)
                modelPost(EmployeeSearchPresenter::class.java, SubType.TYPE_SEARCH_EMPLOYEES, it)
            }

    /**
     * Lists a profession's employees under the company-employee code. FriendSelectPresenter
     * therefore handles them the same way as a company employee page.
     */
    fun getEmployeesWithProfession(professionId: Int, pageNum: Int, pageSize: Int) : ApiSubscriber<*> =
        professionService.getEmployeesWithProfession(professionId, pageNum, pageSize)
            .asApi(this) {
                modelPost(FriendSelectPresenter::class.java, SubType.TYPE_GET_USERS_BY_COMPANY_ID, it)
            }

    /**
     * Posts under TYPE_SEARCH_EMPLOYEES, so FriendSelectPresenter treats it like an ordinary
     * employee search result.
     */
    fun searchEmployeesWithProfession(professionId: Int, keywords: String, pageNum: Int, pageSize: Int): ApiSubscriber<*> =
        professionService.searchEmployeeWithProfession(professionId, keywords, pageNum, pageSize)
            .asApi(this) {
                modelPost(FriendSelectPresenter::class.java, SubType.TYPE_SEARCH_EMPLOYEES, it)
            }


    /**
     * The block is empty, so nothing is posted. A caller gets no result message from this method.
     */
    fun addEmployeeToProfession(employeeId: Int, professionId: Int) {
        professionService.addUserToProfession(employeeId, professionId)
            .asApi(this) {}
    }

    /**
     * The result goes only to AddEmployeesToProfessionAction.
     */
    fun addEmployeeListToProfession(employeeIds: List<Int>, professionId: Int) {
        professionService.addUserListToProfession(employeeIds, professionId)
            .asApi(this) {
                modelPost(AddEmployeesToProfessionAction::class.java, SubType.TYPE_ADD_USER_LIST_TO_PROFESSION, it)
            }
    }

    /**
     * Always requests page 1 with size 200, so an employee with more than 200 professions gets
     * only the first 200.
     */
    fun getProfessionListByEmployee(employeeId: Int, companyId: Int): ApiSubscriber<*> =
        professionService.getProfessionListByUser(employeeId, companyId, 1, 200)
            .asApi(this) {
                modelPost(EmployeeEditPresenter::class.java, SubType.TYPE_GET_PROFESSION_LIST_BY_USERID, it)
                modelPost(ProfessionSelectPresenter::class.java, SubType.TYPE_GET_PROFESSION_LIST_BY_USERID, it)
            }

    /**
     * Only ProfessionSelectPresenter is told of the outcome.
     */
    fun editEmployeeProfessionList(professionIds: List<Int>, employeeId: Int, companyId: Int): ApiSubscriber<*> =
        professionService.editUserProfessionList(professionIds, employeeId, companyId)
            .asApi(this) {
                modelPost(ProfessionSelectPresenter::class.java, SubType.TYPE_EDIT_USER_PROFESSION_LIST, it)
            }

    /**
     * The request goes through the approval service, and only EmployeeEditPresenter receives the
     * result.
     */
    fun deleteEmployee(employeeId: Int, companyId: Int) {
        companyApprovalModel.deleteEmployee(employeeId, companyId)
            .asApi(this) {
                modelPost(EmployeeEditPresenter::class.java, SubType.TYPE_DELETE_USER_FROM_COMPANY, it)
            }
    }
}
