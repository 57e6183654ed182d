/*
 * Sets up the app when each of its processes starts and reacts app-wide to logout and token
 * events. In the main process only, it initializes the chat helper, database, event bus
 * registration, API manager and image preview loader; toasts, the QR scanner display and the
 * WeChat login helper are set up in every process. It installs itself as the default uncaught
 * exception handler, saving each crash before passing it on. A refresh-token failure or logout
 * event logs out of EMClient, then wipes local user data and opens the password login screen.
 */
package com.bravevik.qxt

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.previewlibrary.ZoomMediaLoader
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.InvalidRefreshTokenException
import com.bravevik.qxt.apis.InvalidTokenException
import com.bravevik.qxt.apis.LogoutMainType
import com.bravevik.qxt.caches.friends.FriendsPullService
import com.bravevik.qxt.dao.DaoManager
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.login.loginByPassword.LoginPasswordActivity
import com.bravevik.qxt.ui.main.CompanyListAdapter
import com.bravevik.qxt.utils.ExceptionUtils
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.WXLoginHelper
import com.bravevik.qxt.view.GlideImageLoader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HxApplication : Application(), Thread.UncaughtExceptionHandler {
    /**
     * The default handler that was in place before this class took over, kept so that crashes
     * still reach it after being saved.
     */
    private var mExceptionHandler: Thread.UncaughtExceptionHandler? = null

    override fun onCreate() {
        super.onCreate()
        // This is done first so that exceptions thrown by the initializers below are saved too.
        initExceptionHandler()
        val packageName = applicationContext.packageName
        val currentProcessName = getCurrentProcessName()

        // Application.onCreate runs once in every process of the app, so only the process named
        // after the package does the chat, database, event bus and API setup.
        if (packageName == currentProcessName) {
            EMHelper.init(this.applicationContext)
            DaoManager.init(this.applicationContext)
            EventManager.eventBus.register(this)
            ApiManager.init(this.applicationContext)
            ZoomMediaLoader.getInstance().init(GlideImageLoader())
        }
        ToastUtils.init(applicationContext)
        ZXingLibrary.initDisplayOpinion(this)
        // The empty handler swallows RxJava errors that no subscriber could receive, so
        // RxJavaPlugins does not pass them to the uncaught exception handler.
        RxJavaPlugins.setErrorHandler { }


        WXLoginHelper.init(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dispatchEvent(ev: Event) {
        // mainType is compared as a Class object, so only these exact classes match and subclasses
        // do not.
        if (ev.mainType == InvalidRefreshTokenException::class.java || ev.mainType == LogoutMainType::class.java) {
            Log.i("HxApplication", "退出登录")
            val client = EMClient.getInstance()
            client.logout(true, object : EMCallBack {
                // The same callback object is passed again on retry, so this flag persists between
                // calls: the first failure re-calls logout once, and a second failure only shows
                // the toast.
                var isLoginError = false
                override fun onSuccess() {
                    // Local data is cleared only after logout succeeds, so if both logout attempts
                    // fail, nothing is wiped.
                    DaoManager.getInstance().draftMessageDao().clearAllDraftMessages()
                    ApiManager.clearToken()
                    FriendsPullService.forceRefresh()
                    DaoManager.getInstance().friendDao().clearFriends()

                    clearMemoryCache()

                    // Running fromCallable with subscribeOn(mainThread) puts the activity check
                    // and navigation on the main thread, whichever thread called onSuccess.
                    Observable.fromCallable {
                        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        val runningTaskInfo = am.getRunningTasks(1)[0]
                        val currentActivity = runningTaskInfo.topActivity

                        // If the login screen is already on top, the block returns without
                        // restarting it or showing the toast.
                        if (currentActivity.className == LoginPasswordActivity::class.java.name) {
                            return@fromCallable
                        }

                        val intent = Intent(applicationContext, LoginPasswordActivity::class.java)
                        // NEW_TASK is required to start an activity from the application context,
                        // and CLEAR_TASK empties the back stack so that Back cannot return to
                        // logged-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)

                        ToastUtils.showToast("账号已退出")
                    }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
                }

                override fun onError(i: Int, s: String?) {
                    ToastUtils.showToast("环信登出失败")
                    if (!isLoginError) {
                        //环信登出
                        val client = EMClient.getInstance()
                        client.logout(true, this)
                    }
                    isLoginError = true
                }

                override fun onProgress(i: Int, s: String?) {

                }
            })
        } else if (ev.mainType == InvalidTokenException::class.java) {
            // If only the access token is invalid, it is marked as expired and no logout happens.
            ApiManager.setTokenExpired()
        }
    }

    private fun initExceptionHandler(){
        mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        ExceptionUtils.saveException(e)
        mExceptionHandler?.uncaughtException(t, e)
    }

    /**
     * Returns "" when no running process has this pid, in which case the package-name check in
     * onCreate fails and the main-process setup is skipped.
     */
    private fun getCurrentProcessName(): String {
        val pid = android.os.Process.myPid()
        val mActivityManager = this.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        var process = ""
        for (appProcess in mActivityManager.runningAppProcesses) {
            if (appProcess.pid == pid) {
                process = appProcess.processName
            }
        }

        return process
    }

    //清除内存中的引用
    internal fun clearMemoryCache() {
        // Any forced call is ended before the preferences and cached company data are cleared.
        CallingUtils.exitForceCalling()
        PreferencesUtil(this).clear()
        CompanyModel.clearMemory()
        CompanyListAdapter.clearMemory()
    }
}
