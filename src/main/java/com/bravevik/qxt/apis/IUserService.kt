package com.bravevik.qxt.apis

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.User
import com.bravevik.qxt.beans.UserNameAvatar

import io.reactivex.Flowable
import io.reactivex.Maybe

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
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
 * Paths with a leading "/" resolve from the host root. Paths without it are appended to the base
 * URL's path, so the two styles reach the same place only when the base URL has no path beyond the
 * host. Following and unfollowing share api/user/follow and differ only by GET versus DELETE. Null
 * values for nullable query parameters such as launchId, acceptId, gId or groupImId are left out
 * of the URL. A null path id in getFriendsList or getUserDetailInfo makes Retrofit throw
 * IllegalArgumentException before the request is sent. getUserNameAndHeadUrl returns a Maybe, so
 * callers get at most one result, and it is served under api/chatGroup.
 */
interface IUserService {
    /**
     * 【我相关】属性返回的[User]
     * @return 返回我相关属性
     * */
    @GET("/api/user/aboutMe")
    fun aboutMe(): Flowable<ApiResponse<User>>

    /**
     * 添加关注
     * @param launchId 发起添加的用户id
     * @param acceptId 接收添加的用户id
     * @return 返回添加关注的结果
     * */
    @GET("api/user/follow")
    fun addFollowToUser(@Query("launchId") launchId: Int?, @Query("acceptId") acceptId: Int?): Flowable<ApiResponse<Boolean>>

    /**
     * 取消关注
     * @param launchId 发起删除的用户id
     * @param acceptId 接受删除的用户id
     * @return 返回删除的结果
     * */
    @DELETE("api/user/follow")
    fun deleteFollowFromUser(@Query("launchId") launchId: Int?, @Query("acceptId") acceptId: Int?): Flowable<ApiResponse<Boolean>>

    /**
     * 获取朋友信息
     * */
    @GET("api/user/getFriendInfoWithGroup")
    fun getFriendsWithGroup(@Query("gId") gId:Int,@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Friend>>>
    /**
     * 搜索添加朋友
     * @param keywords 关键词
     * @param pageNum 页数
     * @param pageSize 页大小
     * @return 返回查询添加朋友的结果
     * */
    @GET("api/user/searchUser")
    fun searchUsers(@Query("keywords") keywords: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Friend>>>


    /**
     * 搜索小组人员
     * @param gId 小组id
     * @param keywords 关键词
     * @param pageNum 页数
     * @param pageSize 页数
     * @return 查询结果
     * */
    @GET("api/user/searchUserWithGroup")
    fun searchUserWithGroup( @Query("gId")gId:Int,@Query("keywords") keywords: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Flowable<ApiResponse<Page<Friend>>>

    /**
     * 搜索朋友
     * @param id 搜索人id
     * @param keywords 关键词
     * @param pageNum 页数
     * @param pageSize 页数
     * @return 查询结果
     * */
    @GET("api/user/searchFollow")
    fun searchFriends(@Query("keywords") keywords: String, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("id") id: Int): Flowable<ApiResponse<Page<Friend>>>

    /**
     * 获取朋友列表
     * @param id 获取人id
     * @param pageNum 页数
     * @param pageSize 页数
     * @param type 关系类型，默认0
     * @return 获取列表结果
     * */
    @GET("api/user/getUserRelationPages/{id}")
    fun getFriendsList(@Path("id") id: Int?, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int,@Query("type")type: Int=0): Flowable<ApiResponse<Page<Friend>>>

    /**
     * 获取用户详细信息
     * @param id 获取用户id
     * @return 返回获取结果
     * */
    @GET("api/user/getUserDetailInfo/{id}")
    fun getUserDetailInfo(@Path("id") id: Int?): Flowable<ApiResponse<Friend>>

    /**
     * 更改【用户】基本信息
     * @param body 用户信息参数（json格式传入）
     * @return 返回更改的结果
     * */
    @Headers("Content-Type: application/json")
    @POST("/api/user/editUserBaseInfo")
    fun editUserBaseInfo(@Body body: RequestBody): Flowable<ApiResponse<Boolean>>

    /**
     * 获取真实用户信息集合（姓名和头像）
     * @param value 待查询id集合或群聊id
     * @param type 查询类型
     * @return 查询结果返回真实的集合
     * */
    @GET("api/chatGroup/getUserNameAndHeadUrl")
    fun getUserNameAndHeadUrl(@Query("value") value: String, @Query("type") type: String, @Query("gId") gId: Int? = null, @Query("groupImId") groupImId: String? = null): Maybe<ApiResponse<UserNameAvatar>>

    /**
     * 备注朋友
     * @param friendId 朋友id
     * @param remark 备注内容
     * @return 返回备注结果
     * */
    @FormUrlEncoded
    @POST("/api/user/changeFriendRemark")
    fun remarkFriend(
            @Field("friendId") friendId: Int,
            @Field("remark") remark: String)
            : Flowable<ApiResponse<Boolean>>


    /**
     * 上传用户头像
     * @param partList 头像文件
     * @return 返回上传结果
     * */
    @Multipart
    @POST("/api/user/saveOrUpdateHead")
    fun uploadUserAvatar(@Part partList:MutableList<MultipartBody.Part>): Flowable<ApiResponse<Boolean>>

}
