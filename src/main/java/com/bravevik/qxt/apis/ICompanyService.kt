package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.CompanyDictionary
import com.bravevik.qxt.beans.CompanyUserInfo
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.beans.Page
import io.reactivex.Flowable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 企业管理
 */
interface ICompanyService {

    /**
     * 获取用户获取企业信息列表
     * @param pageNum 页数
     * @param pageSize 每页大小
     */
    @GET("/api/company/getUserCompanyInfoPages")
    fun getUserCompanyInfoPages(@Query("pageNum") pageNum: Int,
                         @Query("pageSize") pageSize: Int
    ): Flowable<ApiResponse<ListPages<CompanyUserInfo>>>


    /**
     * 获取用户获取企业信息列表
     * @param uId 用户id
     * @param pageNum 页数
     * @param pageSize 每页大小
     */
    @GET("/api/company/getUserCompanyInfoPagesWithUId")
    fun getUserCompanyInfoPagesWithUId(@Query("uId") uId: Int,
                                @Query("pageNum") pageNum: Int,
                                @Query("pageSize") pageSize: Int
    ): Flowable<ApiResponse<ListPages<CompanyUserInfo>>>

    /**
     * 获取用户获取企业信息列表
     * @param pageNum 页数
     * @param pageSize 每页大小
     */
    @GET("/api/company/getCompanyPages")
    fun getCompanyList(@Query("pageNum") pageNum: Int,
                         @Query("pageSize") pageSize: Int
    ): Flowable<ApiResponse<ListPages<Company>>>

    /**
     * 获取企业字典
     * @param cId 企业id
     */
    @GET("/api/companyDictionary/getCompanyDictionarysByCompany")
    fun getCompanyDictionarysByCompany(@Query("cId") cId: Int): Flowable<ApiResponse<MutableList<CompanyDictionary>>>

    /**
     * 获取企业详细信息
     * @param id 企业id
     * @param withDictionaryInfo 包含字典信息
     * @param withMajorInfo 包含专业信息
     */
    @GET("/api/company/getCompanyById/{id}")
    fun getCompanyById(@Path("id") id: Int,
                       @Query("withDictionaryInfo") withDictionaryInfo: Boolean,
                       @Query("withMajorInfo") withMajorInfo: Boolean
    ): Flowable<ApiResponse<Company>>

    /**
     * 获取企业组织架构信息
     * @param pageNum 页数
     * @param pageSize 每页大小
     */
    @GET("api/company/getUsersByCompany")
    fun getEmployeesByCompanyId(@Query("id") companyId: Int,
                         @Query("pageNum") pageNum: Int,
                         @Query("pageSize") pageSize: Int
    ): Flowable<ApiResponse<Page<Friend>>>

    /**
     * 搜索企业
     * @param pageNum 页数
     * @param pageSize 每页大小
     * @param keywords 关键字
     */
    @GET("/api/company/searchCompanyPages")
    fun searchCompanyPages(@Query("pageNum") pageNum: Int,
                            @Query("pageSize") pageSize: Int,
                            @Query("keywords") keywords: String
    ): Flowable<ApiResponse<Page<Company>>>

    /**
     * 搜索企业组织架构信息
     * @param keywords 关键字
     * @param pageNum 页数
     * @param pageSize 每页大小
     * @param companyId 企业id
     */
    @GET("api/company/searchCompanyUsersPages")
    fun searchEmployees(@Query("keywords") keywords: String,
                  @Query("pageNum") pageNum: Int,
                  @Query("pageSize") pageSize: Int,
                  @Query("cId") companyId: Int
    ): Flowable<ApiResponse<Page<Friend>>>

    /**
     * 企业信息修改
     * @param partList form表单
     */
    @Multipart
    @POST("/api/company/editCompanyInfo")
    fun editCompanyInfo(@Part partList: MutableList<MultipartBody.Part>): Flowable<ApiResponse<Boolean>>

    /**
     * 获取用户所属的单位列表
     * @param pageNum 页数
     * @param pageSize 每页大小
     */
    @GET("/api/company/getMyCompanyPages")
    fun getMyCompanyPages(@Query("pageNum") pageNum: Int,
                          @Query("pageSize") pageSize: Int
    ): Flowable<ApiResponse<ListPages<Company>>>

    /**
     * 添加企业字典
     * @param body 表单
     */
    @Headers("Content-Type: application/json")
    @POST("/api/companyDictionary/insertSelective")
    fun insertSelective(@Body body: RequestBody
                        ): Flowable<ApiResponse<Boolean>>

    /**
     * 获取用户所有可用权限
     * @param uId 用户id
     */
    @GET("/api/company/getAllRoleByCompanyUsers")
    fun getCompanyRoles(@Query("uId") uId: Int): Flowable<ApiResponse<MutableList<String>>>

    /**
     * 获取用户权限列表
     * @param cId 企业id
     * @param uId 用户id
     */
    @GET("/api/company/getRoleByCompanyUsers")
    fun getRoleByCompanyUsers(@Query("cId") cId: Int, @Query("uId") uId: Int): Flowable<ApiResponse<List<String>>>

    /**
     * 企业logo保存
     * @param partList form表单
     */
    @Multipart
    @POST("/api/company/addOrReplaceCompanyImage")
    fun addOrReplaceCompanyImage(@Part partList: MutableList<MultipartBody.Part>): Flowable<ApiResponse<String>>
}
