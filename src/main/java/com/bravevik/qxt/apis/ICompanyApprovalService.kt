/*
 * Declares Retrofit endpoints for company and employee approval: paging employee approvals by
 * company or by user, submitting a company approval as multipart parts, reading a user's approval
 * status, creating an employee approval from a JSON body, accepting or rejecting requests and
 * invitations, and removing an employee. Each call returns an RxJava Flowable of ApiResponse, so a
 * request is only issued once the result is subscribed. Paths that start with a slash resolve from
 * the host root of the base URL, while the signOut path resolves relative to it.
 */
package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyApproval
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.beans.ListPages
import io.reactivex.Flowable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 企业入驻相关接口
 */
interface ICompanyApprovalService {

    /**
     * 获取员工认证分页
     * @param cId 企业id
     * @param pageNum 页数
     * @param pageSize 每页大小
     */
    @GET("/api/employeeApproval/getEmployeeApprovalPages")
    fun getEmployeeApprovalPages(@Query("cId") cId: Int,
                         @Query("pageNum") pageNum: Int,
                         @Query("pageSize") pageSize: Int
    ): Flowable<ApiResponse<ListPages<EmployeeApproval>>>

    /**
     * 获取用户企业认证分页
     * @param uId 用户id
     * @param pageNum 页数
     * @param pageSize 每页大小
     * @param status 状态
     */
    @GET("/api/employeeApproval/getUserEmployeeApprovalPages")
    fun getUserEmployeeApprovalPages(@Query("uId") uId: Int,
                         @Query("pageNum") pageNum: Int,
                         @Query("pageSize") pageSize: Int,
                         @Query("status") status: Int?
    ): Flowable<ApiResponse<ListPages<EmployeeApproval>>>


    /**
     * 添加企业认证
     * @param partList form表单
     */
    @Multipart
    @POST("/api/companyApproval/addCompanyApproval")
    fun addCompanyApproval(@Part partList: List<MultipartBody.Part>): Flowable<ApiResponse<Boolean>>

    /**
     * 获取企业认证
     * @param status 状态
     * @param pageNum 页数
     * @param pageSize 每页大小
     */
    @FormUrlEncoded
    @POST("/api/companyApproval/getUserCompanyApproval")
    fun getUserCompanyApproval(@Field("status") status: Int?,
                                       @Field("pageNum") pageNum: Int,
                                       @Field("pageSize") pageSize: Int,
    ): Flowable<ApiResponse<ListPages<CompanyApproval>>>

    /**
     * 获取用户企业认证
     * @param uId 企业用户id
     */
    @FormUrlEncoded
    @POST("/api/companyApproval/getUserApprovalStatus")
    fun getUserApprovalStatus(@Field("uId") uId: Int
    ): Flowable<ApiResponse<Int>>

    /**
     * 新增企业认证
     * @param body 表单
     */
    @Headers("Content-Type: application/json")
    @POST("/api/employeeApproval/insertSelective")
    fun insertSelective(@Body body: RequestBody
    ): Flowable<ApiResponse<CompanyApproval>>

    /**
     * Sends both the id and the message as query parameters of a GET, so Retrofit URL-encodes the
     * message text into the URL; both parameters are non-null, so every request carries them.
     */
    @GET("/api/employeeApproval/refuse")
    fun refuse(@Query("id") id: Int, @Query("message") message: String): Flowable<ApiResponse<Boolean>>

    /**
     * Takes the same id and message query parameters as refuse and differs from it only in the
     * path.
     */
    @GET("/api/employeeApproval/refuseInvite")
    fun refuseInvite(@Query("id") id: Int, @Query("message") message: String): Flowable<ApiResponse<Boolean>>

    /**
     * Unlike the two rejection calls, puts the id in a form-encoded POST body instead of the URL.
     */
    @FormUrlEncoded
    @POST("/api/employeeApproval/pass")
    fun pass(@Field("id") id: Int): Flowable<ApiResponse<Boolean>>

    /**
     * Form-encoded like pass, but also carries realName as a second field; the non-null Kotlin
     * types make both fields present in every request.
     */
    @FormUrlEncoded
    @POST("/api/employeeApproval/passInvite")
    fun passInvite(@Field("id") id: Int, @Field("realName") realName: String): Flowable<ApiResponse<Boolean>>

    /**
     * 员工退出接口
     * @param companyId 商户id
     * @param userId
     * @param type
     */
    @GET("api/employeeApproval/signOut")
    fun deleteEmployee(@Query("uId") userId: Int,
                       @Query("cId") companyId: Int,
                       @Query("type") type: Int = 1): Flowable<ApiResponse<Boolean>>
}
