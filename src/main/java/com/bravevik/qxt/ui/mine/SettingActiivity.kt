/*
 * Settings screen: on creation it shows the cache size and version name and asks VersionModel for
 * the latest version. The reply comes back as an Event through onDispatchEvent to handleEvent and
 * handleGetApk, which store it in version and may show the new-version marker. Clicks bound by
 * ButterKnife open other screens, pick a notification mode, clear the cache, start an upgrade or
 * post a logout event. The bus registration, the binder and the model are set up in onCreate and
 * released in onDestroy.
 */
package com.bravevik.qxt.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.LogoutMainType
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Version
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.exhx.CallingUtils
import com.bravevik.qxt.models.VersionModel
import com.bravevik.qxt.ui.mine.accountsecurity.AccountSecurityActivity
import com.bravevik.qxt.utils.CacheUtil
import com.bravevik.qxt.utils.FileStorageUtils
import com.bravevik.qxt.utils.FileUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.PackageUtils
import com.bravevik.qxt.utils.PreferencesUtil
import com.bravevik.qxt.utils.StatusBarUtils
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.utils.VersionUtils
import com.bravevik.qxt.view.dialog.MessageNotificationDialog

import java.io.File
import java.lang.reflect.Type

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import update.UpdateAppUtils

class SettingActiivity : AppCompatActivity(), EventReceiver {
    lateinit var unbinder: Unbinder
    /**
     * Stays null until handleGetApk receives a 200 response, so tapping upgrade before that shows
     * the up-to-date toast.
     */
    var version: Version? = null
    lateinit var versionModel: VersionModel

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtils.setDarkFontStatusBar(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        unbinder = ButterKnife.bind(this)
        // Registered before the version request so the result event can reach onDispatchEvent;
        // unregistered in onDestroy.
        EventManager.eventBus.register(this)

        versionModel = VersionModel()
        // The app name is forced non-null with !!, so a null name throws here.
        versionModel.getLastVersionByAppPages(PackageUtils.getAppName(this)!!)

        //缓存大小
        tvCacheSize.text = CacheUtil.getTotalCacheSize(this)
        //版本号
        tvVersion.text = VersionUtils.getVersionName(baseContext)
    }


    @OnClick(R.id.flAbout, R.id.flDisclaimer)
    fun click(view: View) {
        when (view.id) {
            R.id.flAbout -> {
                JumperUtils.jumpTo(this, AboutActiivity().javaClass)
            }
            R.id.flDisclaimer -> {
                JumperUtils.jumpTo(this, DisclaimerActiivity().javaClass)
            }
        }
    }

    @OnClick(R.id.flMessageNotification)
    fun setNotificationType() {
        // The saved index, 0 when nothing is stored, preselects the dialog; the callback shows the
        // chosen label and saves its index under the same key.
        val dialog = MessageNotificationDialog(this, PreferencesUtil(this).getInt("message_notification", 0), { s, i ->
            tvMessageNotification.text = s
            PreferencesUtil(this).saveValue("message_notification", i)
        })
        dialog.show()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventManager.eventBus.unregister(this)
        unbinder.unbind()
        versionModel.releaseAll()
    }

    @OnClick(R.id.ivNavBack)
    fun onBackClicked() {
        this.finish()
    }


    @OnClick(R.id.flUpgrade)
    fun downloadApk() {
        Log.i("version", PackageUtils.getVersionCode(this).toString())
        // A null description becomes empty text because updateContent below dereferences it with
        // !!.
        if (version?.description == null) {
            version?.description = ""
        }
        if (version != null && !TextUtils.isEmpty(version!!.address)) {
            // Upgrades only when the installed code is lower: installed 5 and server 6 starts the
            // update, while server 5 falls through to the toast; a null versionCode throws.
            if (PackageUtils.getVersionCode(this) < version!!.versionCode!!) {
                var address: String? = version!!.address        //不以http开头的，在地址头部加上 baseUrl
                // A relative address such as "apk/a.apk" becomes baseUrl + "/apk/a.apk"; any
                // address starting with "http", https included, is used as is.
                if (!version!!.address!!.startsWith("http")) {
                    address = ApiManager.baseUrl + "/" + version!!.address
                }
                UpdateAppUtils
                        .getInstance()
                        .apkUrl(address!!)
                        .updateTitle("发现新版本" + version!!.versionName)
                        .updateContent(version!!.description!!)
                        .update()
                // Returning here skips the up-to-date toast, which is shown for a null version, an
                // empty address or no newer code.
                return
            }
        }
        ToastUtils.showToast("已是最新版本")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun getMainType(): Type {
        return super.getMainType()
    }

    override fun handleEvent(event: Event) {
        // Only events sent by this screen's own model are handled; all others are ignored.
        if (event.from == versionModel) {
            when (event.subType) {
                VersionModel.SubType.GET_LAST_VERSION_BY_APP_PAGES -> handleGetApk(event)
                else -> {
                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {

    }

    fun handleGetApk(event: Event) {
        val apiResponse = event.content as? ApiResponse<*>
        // If the content is not an ApiResponse, the cast yields null and the code check fails, so
        // version is left unchanged.
        if (apiResponse?.code == 200) {
            // Stored even when not newer; downloadApk repeats the same comparison before updating.
            version = apiResponse.data as Version?
            if (version != null && !TextUtils.isEmpty(version!!.address)) {
                if (PackageUtils.getVersionCode(this) < version!!.versionCode!!) {
                    ivHaveNew.visibility = View.VISIBLE
                }
            }
        }
    }

    @OnClick(R.id.flAccountSecurity)
    fun onAccountSecurityClicked() {
        startActivity(Intent(this, AccountSecurityActivity::class.java))
    }

    @OnClick(R.id.flClearCache)
    fun clearCache() {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要清除缓存吗?")
                .setPositiveButton("确定") { _, _ ->
                    CacheUtil.clearAllCache(this)
                    ToastUtils.showToast("清除缓存完成")
                    // Size is re-read after clearing so the label shows what remains.
                    tvCacheSize.text = CacheUtil.getTotalCacheSize(this)
                    //清除临时文件
                    FileUtil.deleteDir(File(FileStorageUtils.getTempPath()))
                }
                .setNegativeButton("取消") { _, _ -> }
                .setCancelable(true)
                .show()
    }

    @OnClick(R.id.tvExit)
    fun onExitClicked() {
        // Logout is refused during an active call.
        if (CallingUtils.isCalling()) {
            ToastUtils.showToast("您正在通话，请挂断后退出")
            return
        }
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要退出该账号吗?")
                .setPositiveButton("退出登录") { _, _ ->
                    EventManager.post(Event(this, LogoutMainType::class.java))
                }
                .setNegativeButton("取消") { _, _ -> }
                .setCancelable(true)
                .show()
    }


}
