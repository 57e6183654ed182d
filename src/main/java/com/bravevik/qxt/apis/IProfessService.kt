package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.entity.Profession

import io.reactivex.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 操作[Profession]相关接口
 * */
interface IProfessService {


    /**
     * 创建【专题】
     * @param body 专题实体类参数（json格式传入）
     * @return 返回创建的结果
     * */
    @Headers("Content-Type: application/json")
    @POST("api/major/insertSelective")
    fun addProfession(@Body body: RequestBody): Flowable<ApiResponse<Boolean>>

    /**
     * 给【专题】添加【单个用户】
     * @param uId 被添加的用户id
     * @param newMId 新的专题id
     * @param oldMId 旧的专题id
     * @param type 类型
     * @return 返回添加结果
     * */
    @FormUrlEncoded
    @POST("api/major/addOrUpdateUserMajor")
    fun addUserToProfession(@Field("uid") uId: Int,
                            @Field("newMId") newMId: Int,
                            @Field("oldMId") oldMId: Int? = null,
                            @Field("type") type: Int = 0): Flowable<ApiResponse<Boolean>>

    /**
     * 给【专题】添加【多个用户】
     * @param uIds 被添加的用户id集合
     * @param newMId 新的专题id
     * @param oldMId 旧的专题id
     * @param type 类型
     * @return 返回添加结果
     * */
    @FormUrlEncoded
    @POST("api/major/addOrUpdateUserMajorBatch")
    fun addUserListToProfession(@Field("uIds") uIds: List<Int>,
                                @Field("newMId") newMId: Int,
                                @Field("oldMId") oldMId: Int? = null,
                                @Field("type") type: Int = 0): Flowable<ApiResponse<Boolean>>

    /**
     * 删除【专题】
     * @param id 专题id
     * @return 返回删除结果
     * */
    @DELETE("api/major/deleteMajor")
    fun deleteProfession(@Query("id") id: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 删除【单个】专题下的【用户】
     * @param uId 被删除用户id
     * @param mId 专题id
     * @return 返回删除结果
     * */
    @DELETE("api/major/deleteUserMajor")
    fun deleteUserFromProfession(@Query("uId") uId: Int, @Query("mId") mId: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 更改【专题】
     * @param body 专题实体类参数（json格式传入）
     * @return 返回更改的结果
     * */
    @Headers("Content-Type: application/json")
    @POST("api/major/insertSelective")
    fun editProfession(@Body body: RequestBody): Flowable<ApiResponse<Boolean>>

    /**
     * 更改【多个】用户所属专题
     * @param mIds 现有的专题id
     * @param uId 被更改用户id
     * @param cId 单位id
     * @return 返回更改的结果
     * */
    @FormUrlEncoded
    @POST("api/major/editUserMajorsBatch")
    fun editUserProfessionList(@Field("mIds") mIds: List<Int>,
                               @Field("uId") uId: Int,
                               @Field("cId") cId: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 获取【专题】
     * @param id 专题id
     * @return 返回获取的结果
     * */
    @GET("api/major/getMajorById/{id}")
    fun getProfessionById(@Path("id") id: Int): Flowable<ApiResponse<Profession>>

    /**
     * 分页查询【专题】列表
     * @param id 单位id
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回查询的结果
     * */
    @GET("api/major/getMajorPages/{id}")
    fun getProfessionListByCompanyId(@Path("id") id: Int,
                                     @Query("pageNum") pageNum: Int,
                                     @Query("pageSize") pageSize: Int,
                                     @Query("noHidden") noHidden: Boolean? = false): Flowable<ApiResponse<Page<Profession>>>

    /**
     * 获取【专题】列表
     * @param uId 用户id
     * @param cId 单位id
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回查询的结果
     * */
    @GET("api/major/getUserMajorsByCompany")
    fun getProfessionListByUser(@Query("uId") uId: Int,
                                @Query("cId") cId: Int,
                                @Query("pageNum") pageNum: Int,
                                @Query("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Profession>>>

    /**
     * 分页查询【专题】的工作通讯录
     * @param id 专题id
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回查询的结果
     * */
    @GET("api/major/getUsersByMajor")
    fun getFriendListByProfessionId(@Query("mId") id: Int,
                                   @Query("pageNum") pageNum: Int,
                                   @Query("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Friend>>>

    /**
     * 搜索【专题】的工作通讯录
     * @param id 专题id
     * @param keywords 关键词
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回搜索的结果
     * */
    @FormUrlEncoded
    @POST("api/major/SearchEmployeeWithMajor")
    fun searchEmployeeWithProfession(@Field("mId") id: Int,
                                     @Field("keywords") keywords: String,
                                     @Field("pageNum") pageNum: Int,
                                     @Field("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Friend>>>


    /**
     * 分页查询【专题】的工作通讯录列表
     * @param mId 专题id
     * @param pageNum 页数
     * @param pageSize 条数
     * @return 返回查询的结果
     * */
    @FormUrlEncoded
    @POST("api/major/GetEmployeeWithMajor")
    fun getEmployeesWithProfession(@Field("mId") mId: Int,
                                   @Field("pageNum") pageNum: Int,
                                   @Field("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Friend>>>
}
