package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import io.reactivex.Flowable
import io.reactivex.Maybe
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
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 群聊管理相关接口
 */
interface IChatGroupService {

    /**
     * 获取用户群聊列表
     * @param pageNum 页数
     * @param pageSize 每页大小
     * @param uId 用户id
     */
    @GET("api/chatGroup/getUserChatGroupPages")
    fun getChatGroupList(@Query("pageNum") pageNum: Int,
                         @Query("pageSize") pageSize: Int,
                         @Query("uId") uId: Int
    ): Flowable<ApiResponse<Page<ChatGroup>>>

    /**
     * 获取用户创建的聊天群组
     * @param pageNum
     * @param pageSize
     */
    @GET("api/chatGroup/getOwnerChatGroupPages")
    fun getChatGroupListCreatedByMyself(@Query("pageNum") pageNum: Int,
                                        @Query("pageSize") pageSize: Int
    ): Flowable<ApiResponse<Page<ChatGroup>>>

    /**
     * 获取群聊信息
     * @param id 群组id
     */
    @GET("api/chatGroup/getChatGroupById/{id}")
    fun getChatGroupById(@Path("id") id: Int): Flowable<ApiResponse<ChatGroup>>

    /**
     * 获取群聊信息
     * @param id 群组id
     */
    @GET("api/chatGroup/getChatGroupById/{id}")
    fun getChatGroupByIdMaybe(@Path("id") id: Int): Maybe<ApiResponse<ChatGroup>>

    /**
     * 获取群聊信息
     * @param id 群组IM id
     */
    @GET("api/chatGroup/getChatGroupByImId/{id}")
    fun getChatGroupByImIdMaybe(@Path("id") id: String): Maybe<ApiResponse<ChatGroup>>

    /**
     * 添加群聊
     * @param body 表单
     */
    @Headers("Content-Type: application/json")
    @POST("api/chatGroup/addGroup")
    fun addChatGroup(@Body body: RequestBody): Flowable<ApiResponse<ChatGroup>>

    /**
     * 更新群聊
     * @param partList form表单
     */
    @Multipart
    @POST("api/chatGroup/editGroupInfo")
    fun editChatGroup(@Part partList: List<MultipartBody.Part>): Flowable<ApiResponse<Boolean>>

    /**
     * 删除群聊
     * @param id 群组id
     */
    @FormUrlEncoded
    @POST("api/chatGroup/deleteGroup")
    fun deleteChatGroup(@Field("id") id: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 退出群聊
     * @param uId 用户id
     * @param gId 群组id
     */
    @GET("api/chatGroupApproval/signOut")
    fun exitChatGroup(@Query("uId") uId: Int,
                      @Query("gId") gId: Int,
                      @Query("type") type: Int = 0): Flowable<ApiResponse<Boolean>>

    /**
     * 添加群用户
     * @param ids 群用户id列表
     * @param gid 群id
     */
    @FormUrlEncoded
    @POST("api/chatGroup/addUsersToGroup")
    fun addUsersToGroup(@Field("ids") ids: List<Int?>,
                @Field("gId") gid: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 批量移除群用户
     * @param ids 群用户id列表
     * @param gid 群id
     */
    @GET("api/chatGroupApproval/signOutBatch")
    fun deleteUsersFromGroup(@Query("uIds") ids: List<Int?>,
                @Query("gId") gid: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 获取群聊成员
     * @param gid 群组id
     * @param pageNum
     * @param pageSize
     */
    @GET("api/chatGroup/getChatGroupMembers")
    fun getChatGroupMembers(@Query("gId") gid: Int,
                            @Query("pageNum") pageNum: Int,
                            @Query("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Friend>>>

    /**
     * 获取群聊成员信息
     * @param gid 群组id
     * @param keywords 关键字
     * @param pageNum
     * @param pageSize
     */
    @GET("api/chatGroup/searchChatGroupMembers")
    fun searchChatGroupMembers(@Query("gId") gid: Int,
                               @Query("keywords") keywords: String?,
                               @Query("pageNum") pageNum: Int,
                               @Query("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Friend>>>

    /**
     * 保存群用户备注
     * @param remark 备注
     * @param gId 群组id
     * @param uId 用户id
     */
    @FormUrlEncoded
    @POST("api/chatGroup/saveOrUpdateGroupRemark")
    fun setChatGroupUserRemark(@Field("remark") remark: String?,
                               @Field("gId") gId: Int,
                               @Field("uId") uId: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 判断用户是否已加入群组
     * @param gId 群组id
     * @param uId 用户id
     */
    @GET("api/chatGroup/isAlreadyInGroup")
    fun getUserAlreadyInGroup(@Query("gId") gId: Int,
                              @Query("uId") uId: Int): Flowable<ApiResponse<Boolean>>

    /**
     * 获取用户在群中的权限
     * @param gId 群组id
     * @param uId 用户id
     */
    @GET("api/chatGroup/getRoleByGroupUsers")
    fun getUserGroupRoles(@Query("gId") gId: Int,
                              @Query("uId") uId: Int): Flowable<ApiResponse<MutableList<String>>>
}
