package com.bravevik.qxt.apis

import com.google.gson.JsonObject
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.RefreshTokenAuth
import com.bravevik.qxt.beans.Token
import io.reactivex.Flowable
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 认证相关接口
 */
interface IAuthService {

    /**
     * 获取短信验证码
     * @param phone 手机号
     * @param type 短信模板
     */
    @GET("code/sms")
    fun sendSmsVerifyCode(@Query("mobile") phone: String,
                          @Query("type") type: String): Flowable<ApiResponse<Boolean>>

    /**
     * 验证短信验证码
     * @param phone 手机号
     * @param smsCode 短信验证码
     */
    @GET("code/hasCode")
    fun verifySmsCode(@Query("mobile") phone: String?,
                          @Query("smsCode") smsCode: String?): Flowable<ApiResponse<String>>

    /**
     * 验证码登录
     * @param phone 手机号
     * @param smsCode 短信验证码
     * @param clientKey 客户端key
     * @param clientSecret 客户端密码
     */
    @FormUrlEncoded
    @POST("authentication/mobile")
    fun loginByPhone(@Field("mobile") phone: String,
                     @Field("smsCode") smsCode: String,
                     @Field("clientKey") clientKey: String?,
                     @Field("clientSecret") clientSecret: String?): Flowable<ApiResponse<Token>>

    /**
     * 密码登录
     * @param username 用户名
     * @param password 密码
     * @param imageId 图形验证码id
     * @param imageCode 图形验证码值
     * @param clientKey 客户端key
     * @param clientSecret 客户端密码
     */
    @FormUrlEncoded
    @POST("authentication/form")
    fun loginByPasswd(@Field("username") username: String,
                      @Field("password") password: String,
                      @Field("imageId") imageId: String,
                      @Field("imageCode") imageCode: String,
                      @Field("clientKey") clientKey: String?,
                      @Field("clientSecret") clientSecret: String?): Flowable<ApiResponse<Token>>

    /**
     * 刷新令牌
     * @param refreshToken 刷新令牌
     */
    @GET("api/token/refreshToken/{refreshToken}")
    fun refreshToken(@Path("refreshToken") refreshToken: String): Flowable<ApiResponse<RefreshTokenAuth>>

    /**
     * Same endpoint as refreshToken, but returns a Retrofit Call that can be run synchronously
     * with execute() instead of through Rx. The token travels in the URL path and is
     * percent-encoded by Retrofit.
     */
    @GET("api/token/refreshToken/{refreshToken}")
    fun refreshTokenTest(@Path("refreshToken") refreshToken: String): Call<ApiResponse<RefreshTokenAuth>>

    /**
     * Standard OAuth 2.0 refresh-token grant against oauth/token. grant_type, client_id and
     * client_secret have defaults, so callers usually pass only the refresh token, which is sent
     * in the query string. The response is a raw JsonObject, not wrapped in ApiResponse, so the
     * caller must read its fields itself.
     */
    @GET("oauth/token")
    fun refreshTokenBak(@Query("refresh_token") refreshToken: String,
                        @Query("grant_type") grantType: String = "refresh_token",
                        @Query("client_id") clientId: String = "YOUR_CLIENT_ID",
                        @Query("client_secret") clientSecret: String = "YOUR_CLIENT_SECRET"
    ): Flowable<JsonObject>

    /**
     * 找回密码
     * @param phone 手机号
     * @param smsCode 短信验证码
     * @param newPasswd 新密码
     */
    @FormUrlEncoded
    @POST("api/user/findPassword")
    fun findPassword(@Field("mobile") phone: String?,
                     @Field("smsCode") smsCode: String?,
                     @Field("newPassword") newPasswd: String?): Flowable<ApiResponse<Boolean>>

    /**
     * 修改手机号
     * @param phone 原手机号
     * @param smsCode 短信验证码
     * @param newPhone 新的手机号码
     */
    @FormUrlEncoded
    @POST("api/user/changeMobile")
    fun changeUserPhone(@Field("mobile") phone: String,
                        @Field("smsCode") smsCode: String?,
                        @Field("newMobile") newPhone: String?): Flowable<ApiResponse<Boolean>>

    /**
     * 设置新密码
     * @param oldPasswd 原密码
     * @param newPasswd 新密码
     */
    @FormUrlEncoded
    @POST("api/user/saveOrChangePassword")
    fun setPassword(@Field("oldPassword") oldPasswd: String?,
                    @Field("newPassword") newPasswd: String): Flowable<ApiResponse<Boolean>>

}
