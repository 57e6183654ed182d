/*
 * Builds one Retrofit client. Its OkHttp interceptor attaches the saved token to each request,
 * refreshes that token first when it is expired or flagged, and captures a new token from
 * successful login responses. init must run first: it stores the context, loads the token from the
 * "auth" shared preferences and forces the lazy retrofit, which reads BASE_URL, CLIENT_KEY and
 * CLIENT_SECRET from manifest meta-data. A refresh runs refreshToken, which calls getNewToken for
 * a raw HTTP request and then setRefreshToken to copy the result into the current token. Login
 * capture, refresh, clearToken and setTokenExpired all change the shared token and then save it to
 * preferences.
 */
package com.bravevik.qxt.apis

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.RefreshTokenAuth
import com.bravevik.qxt.beans.Token
import com.bravevik.qxt.beans.TotalToken
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ConnectException
import java.nio.charset.Charset
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 基础接口管理器
 */
object ApiManager {

    /**
     * Result codes passed between refreshToken, setRefreshToken, the interceptor and getResponse.
     * A 0 makes the request throw ConnectException, a 2 throws InvalidRefreshTokenException, and a
     * 1 or 3 lets the request proceed.
     */
    private val RES_NETWORK_TIMEOUT = 0
    private var RES_REFRESH_TOKEN_SUCCESS = 1
    private var RES_REFRESH_TOKEN_FAILED = 2
    private var RES_UNREFRESH_TOKEN = 3

    /**
     * Set by init. When it is null, retrofit throws IllegalStateException and the preference
     * helpers fail on their !! dereference.
     */
    private var appContext: Context? = null
    /**
     * This and the two properties below stay null until retrofit is first built from manifest
     * meta-data. getNewToken puts baseUrl in front of the refresh path.
     */
    var clientKey: String? = null
        private set
    var clientSecret: String? = null
        private set
    var baseUrl: String? = null
        private set
    /**
     * Current credentials. A login replaces the object, while a refresh changes it in place.
     * expiration is in epoch milliseconds and is computed as now plus expiresIn times 1000.
     */
    @Volatile
    @get:JvmName("token")
    var token: Token? = null
        private set

    /**
     * The token, for callers that write getToken().
     */
    fun getToken(): Token? = token
    /**
     * Set by the interceptor and cleared by the refresh thread; volatile, as the interceptor's
     * threads spin on it.
     */
    @Volatile
    private var getToken = false

    /**
     * True when the app is debuggable; getResponse then logs the body of every HTTP 200 response.
     */
    private var DEBUG = false

    /**
     * Building the client reads the meta-data and fills baseUrl, clientKey and clientSecret as
     * side effects, so those stay null until the first access.
     */
    val retrofit: Retrofit by lazy {
        if (appContext == null) throw IllegalStateException("Api Manager was not initialized")
        appContext!!.apply {
            val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            baseUrl = info.metaData.getString("BASE_URL")
            clientKey = info.metaData.getString("CLIENT_KEY")
            clientSecret = info.metaData.getString("CLIENT_SECRET")
            DEBUG = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

            val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .cookieJar(object :CookieJar{

                        // Keyed by host. Each response's cookies replace the whole list stored for
                        // that host instead of being merged into it.
                        val cookieStore = HashMap<String, List<Cookie>>()
                        override fun saveFromResponse(url: HttpUrl, cookies: MutableList<Cookie>) {
                            Log.e("cookies","save  cookies $cookies")
                            cookieStore[url.host()] = cookies
                        }

                        override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
                            val cookies = cookieStore[url.host()]
                            Log.e("cookies","get coockies $cookies")
                            // Returns a copy because OkHttp expects a mutable list. A host with no
                            // stored cookies gets an empty list.
                            return cookies?.toMutableList() ?: ArrayList()
                        }
                    })
                    .addInterceptor {


                        // Starts as RES_UNREFRESH_TOKEN, so a request with no token, no
                        // expiration, or no need to refresh goes straight to getResponse.
                        var refreshTokenRes: Int = RES_UNREFRESH_TOKEN
                        val requestBuilder = it.request().newBuilder()
                        var refresh = false
                        // The OAuth token path is never refreshed, and getResponse adds neither
                        // the Authorization nor the Accept header to it.
                        val isRefreshTokenUrlApi = ("/oauth/token" == it.request().url().encodedPath())

                        if (token != null && token!!.expiration != null) {

                            Log.e("apiMgr", "token ${System.currentTimeMillis()}" +
                                    ", expiration ${token!!.expiration!!}" +
                                    "")
                            // Refresh when fewer than 5 ms remain. For example, an expiration of
                            // 1000 at a current time of 996 leaves 4 ms, so refresh becomes true.
                            refresh = (token!!.expiration!! - System.currentTimeMillis() < 5)

                            if (token?.expired == true)
                            {
                                Log.e("intercept","try refresh token")
                                refresh = true
                            }
                            // The two login paths override any earlier decision, so login requests
                            // never wait on a refresh.
                            refresh = when (it.request().url().encodedPath()) {
                                "/authentication/mobile"->false
                                "/authentication/form"->false
                                else->refresh

                            }

                            if (isRefreshTokenUrlApi)
                                refresh = false
                            Log.e("apiMgr", "refresh token $isRefreshTokenUrlApi $refresh" +
                                    ", ${it.request().url().encodedPath()}")

                            Log.e("intercept","try refresh token...$refresh")

                            // The refresh runs on its own thread, which this thread joins before
                            // reading refreshTokenRes. Other threads spin on getToken.
                            if (refresh) {
                                // Set before the thread starts, so requests arriving on other
                                // threads spin at the wait loop until the finally block clears it.
                                getToken = true
                                Thread {
                                    run {
                                        try {
                                            // refreshToken is @Synchronized, so refreshes started
                                            // from several interceptor threads run one at a time.
                                            // Any exception becomes RES_REFRESH_TOKEN_FAILED.
                                            refreshTokenRes = refreshToken()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            refreshTokenRes = RES_REFRESH_TOKEN_FAILED
                                        } finally {
                                            getToken = false
                                        }
                                    }
                                }.apply { start() }.join()
                            }
                        }
                        while (getToken);// 等待刷新token
                        // Timeout and failure results throw here before getResponse is reached.
                        // getResponse repeats the same check for callers that reach it directly.
                        return@addInterceptor when(refreshTokenRes)
                        {
                            RES_NETWORK_TIMEOUT->throw ConnectException()
                            RES_REFRESH_TOKEN_FAILED->throw InvalidRefreshTokenException()
                            else->getResponse(refreshTokenRes,isRefreshTokenUrlApi, requestBuilder, it)

                        }
                    }
                    .build()
            client.dispatcher()
            return@lazy Retrofit.Builder()
                    .client(client)
                    .baseUrl(info.metaData.getString("BASE_URL"))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
        throw IllegalStateException("Api Manager was not initialized")
    }

    /**
     * 要用authService，先调用init方法初始化
     */
    private val authService by lazy { retrofit.create(IAuthService::class.java) }

    /**
     * Finishes the request. It adds headers, logs the headers with Authorization masked and only
     * the names of form fields, and proceeds. For an HTTP 200 from a login path it parses and
     * stores the returned token.
     */
    internal fun getResponse(refreshTokenRes: Int,isRefreshTokenUrlApi: Boolean,requestBuilder: Request.Builder,
                             it: Interceptor.Chain):Response
    {
        when(refreshTokenRes)
        {
            RES_NETWORK_TIMEOUT->throw ConnectException()
            RES_REFRESH_TOKEN_FAILED->throw InvalidRefreshTokenException()

        }
        // Read after any refresh has finished, so the header carries the refreshed value.
        val tokenType = token?.tokenType
        val value = token?.value
        if (value != null && !isRefreshTokenUrlApi) {
            // For example, a tokenType of "bearer" with a value of "abc" sends "bearer abc".
            requestBuilder.addHeader("Authorization", "$tokenType $value")
        }

        if (!isRefreshTokenUrlApi) {
            requestBuilder.addHeader("Accept", "application/json")
        }

        val request = requestBuilder.build()


        val headers = request.headers()
        run {
            var i = 0
            while (i < headers.size()) {
                // 不在日志中输出认证信息
                val headerValue = if (headers.name(i).equals("Authorization", true)) "***" else headers.value(i)
                Log.e("intercept", "userName " + headers.name(i) + " = " + headerValue)
                i++
            }
        }
        val body = request.body()
        val formBody = body as? FormBody
        Log.e("intercept", "url: " + it.request().url())

        Log.e("intercept", "body------------------")
        if (formBody != null) {
            var i = 0
            while (i < formBody.size()) {
                // 表单内容可能包含密码，不输出具体值
                Log.e("intercept", "userName " + formBody.name(i) + " = ***")
                i++
            }
        }

        val proceed = it.proceed(request)
        // Only HTTP 200 responses are inspected; every other response is returned untouched.
        if (proceed.code()==200) {
            var apiLogin = false
            // 调试时记录所有成功请求的返回内容，登录请求时还要解析并保存token
            var logBody = DEBUG
            val encodedPath = it.request().url().encodedPath()
            when (encodedPath) {
                "/authentication/mobile" -> {
                    logBody = true
                    apiLogin = true
                }
                "/authentication/form"-> {
                    logBody = true
                    apiLogin = true
                }
            }
            if (logBody) {
                // Buffering the whole body and then reading a clone of the buffer leaves the body
                // unread for the caller that receives proceed.
                proceed.body()?.source()?.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = proceed.body()?.source()?.buffer()
                val charset = Charset.forName("UTF-8")
                val bodyString = buffer?.clone()?.readString(charset)
                Log.e("intercept", "result from $encodedPath: ${if (apiLogin) "***" else bodyString}")

                if (apiLogin) {
                    val type = object : TypeToken<ApiResponse<Token>>() {

                    }.type
                    // Login success is judged by the code field inside the JSON, which is separate
                    // from the HTTP status.
                    val response = (Gson().fromJson(bodyString, type) as ApiResponse<Token>)
                    if (response.code==200)
                    {
                        this.token = response.data
                        // Converts expiresIn from seconds to milliseconds. For example, 7200 at
                        // time T gives T + 7,200,000. The !! throws if expiresIn is missing.
                        this.token?.let { t -> t.expiration = System.currentTimeMillis() + t.expiresIn!! * 1000 }
                        Log.e("xuad","login----${this.token?.expiration}--currentTime=${System.currentTimeMillis()}")
                        // Saved so that loadTokenFromLocal restores it at the next init.
                        saveTokenToLocal()
                    }
                }
            }
        }
        return proceed
    }



    /**
     * 初始化Api
     */
    fun init(context: Context) {
        // Order matters: loadTokenFromLocal needs appContext, and reading retrofit then forces the
        // lazy client to build.
        this.appContext = context
        loadTokenFromLocal()
        retrofit
    }

    /**
     * Login state follows the refresh token's expiration, not the access token's. The !! calls
     * throw if either of them is null.
     */
    fun isLogin(): Boolean {
        token?.let {
            return System.currentTimeMillis() < it.refreshToken!!.expiration!!
        }
        return false
    }

    fun clearToken(){
        this.token = null
        saveTokenToLocal()
    }

    /**
     * With expired set, the next intercepted request refreshes whatever its expiration says,
     * except on the login and OAuth paths.
     */
    fun setTokenExpired()
    {
        this.token?.let { it.expired = true }
        saveTokenToLocal()
    }

    /**
     * Creates a Retrofit implementation of interface T using the reified type.
     */
    private inline fun <reified T> getInstance(): T = retrofit.create(T::class.java)

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * token已过期或被标记为失效时刷新token
     */
    @Synchronized
    internal fun refreshToken():Int{
        var refreshTokenRes = RES_NETWORK_TIMEOUT
        Log.e("xuad","refreshToken------------start")
        Log.e("intercept", "refresh token....")

        // The !! on the next line throws when the token or its expiration is null. The
        // interceptor's thread turns that into RES_REFRESH_TOKEN_FAILED.
        val expiration: Long? = token?.expiration
        Log.e("xuad","${token?.expiration.toString()}-----------${System.currentTimeMillis()}@@@@@@@@${expiration!!-System.currentTimeMillis()}")

        if (this.token?.expired == true || ((expiration - System.currentTimeMillis()) <= 0)) {
            val newToken = getNewToken()
            if (newToken == null) {
                Log.e("xuad","getNewToken------------null")
                // A null from getNewToken means the refresh call failed, and is reported as a
                // network timeout.
                return refreshTokenRes
            }
            refreshTokenRes = setRefreshToken(newToken,refreshTokenRes)
        }else{
            return RES_REFRESH_TOKEN_SUCCESS
        }
        return refreshTokenRes
    }

    /**
     * Returns null when no refresh is needed and when any exception occurs. Otherwise it returns
     * the server's code and message, plus data when that code is 200.
     */
    fun getNewToken():TotalToken?{
        try {

            val expiration: Long? = token?.expiration
            if (this.token?.expired == true || ((expiration!! - System.currentTimeMillis()) <= 0))
            {
                // A separate client, so this request skips the interceptor and the cookie jar and
                // cannot start another refresh.
                val client = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .build()
                val request = Request.Builder()
                        .url("$baseUrl/api/token/refreshToken/${this.token!!.refreshToken!!.value}")
                        .build()
                Log.e("xuad","$baseUrl/api/token/refreshToken/")

                val call = client.newCall(request)
                Log.e("xuad","call------")
                val response = call.execute()
                Log.e("xuad","resp-------------")

                val body = response.body()
                Log.i("xuad",response.code().toString())
                // requireNonNull throws on a missing body, and the catch block then makes this
                // method return null.
                val refreshToken = Objects.requireNonNull<ResponseBody>(body).string()
                Log.e("xuad","$baseUrl/api/token/refreshToken/")
                val o = JSONObject(refreshToken)
                // optInt gives 0 when "code" is absent, so only an explicit 200 counts as success.
                val code = o.optInt("code")
                val msg = o.optString("msg")

                val data = o.optString("data")
                if (code==200)
                {
                    val it = Gson().fromJson(data,RefreshTokenAuth::class.java)
                    return TotalToken(code,msg,it)
                }
                // A non-200 code carries no data, and setRefreshToken maps it to
                // RES_REFRESH_TOKEN_FAILED.
                return TotalToken(code, msg,null)
            }
        }catch (e:Exception){
            e.printStackTrace()
            Log.e("xuad", Unit.toString())
            Log.e("xuad","异常")
        }
        return null
    }

    fun setRefreshToken(it:TotalToken,res:Int?):Int {
        var refreshTokenRes = RES_NETWORK_TIMEOUT
        Log.e("xuad", "setRefreshToken--------" + it.code + "--------------------")

        // Only a code of 200 updates the token. The new values are copied into the existing Token
        // object, whose fields all other holders see.
        if (it.code != null && it.code == 200) {
            val token = this.token
            token?.value = it.data?.access_token
            token?.tokenType = it.data?.token_type
            token?.refreshToken?.value = it.data?.refresh_token
            token?.expiresIn = it.data?.expires_in
            token?.expired = false
            // 使用token自带的有效期计算过期时间
            if (token != null) {
                // The expiration is recomputed from the new expires_in in the same
                // seconds-to-milliseconds way as at login.
                token.expiration = System.currentTimeMillis() + token.expiresIn!! * 1000
            }
            saveTokenToLocal()

            Log.e("xuad","${token!!.expiration}--------------------refreshToken请求成功")
            refreshTokenRes = RES_REFRESH_TOKEN_SUCCESS
        }else{
            refreshTokenRes = RES_REFRESH_TOKEN_FAILED
        }
        Log.e("xuad","refreshToken--------------------请求结束")
        return refreshTokenRes
    }

    /**
     * 保存到本地，注意线程控制
     */
    @Synchronized
    private fun saveTokenToLocal() {
        // The write is synchronous, and the lock keeps it from overlapping loadTokenFromLocal or
        // another save.
        val sp = appContext!!.getSharedPreferences("auth", Context.MODE_PRIVATE)
        val edit = sp.edit()
        try {
            if (token==null)
                // Clearing removes every key in the "auth" file, not only "token".
                edit.clear()
            else
                edit.putString("token", Gson().toJson(token))
        }finally {
            edit.commit()   // 这种方式可以确保提交写入
        }
    }

    /**
     * 初始化时调用
     */
    @Synchronized
    private fun loadTokenFromLocal() {
        val sp = appContext!!.getSharedPreferences("auth", Context.MODE_PRIVATE)
        // A missing key leaves the token null, so isLogin returns false and requests go out
        // without an Authorization header.
        val json = sp.getString("token", null)
        if (json == null) {
            this.token = null
        } else {
            // Gson restores whatever fields it wrote during saving, so a stored expiration carries
            // over between launches.
            this.token = Gson().fromJson(json, Token::class.java)
        }
    }

}
