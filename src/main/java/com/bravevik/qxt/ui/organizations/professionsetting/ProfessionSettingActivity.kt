/*
 * Shows one profession's name, introduction and hidden flag, loaded by the id from the
 * PROFESSION_ID intent extra, and lets the user edit or delete it through the presenter. Loading
 * starts in onStart and on pull-to-refresh. The presenter callbacks stop the refresh indicator and
 * store the profession, then updateView fills the three views. Each edit changes the cached
 * profession in place and submits it at once. professionModified marks an edit the server has not
 * yet confirmed, and commitAndFinish makes the success callback close the screen. A delete returns
 * RESULT_DELETE_PROFESSION to the caller.
 */
package com.bravevik.qxt.ui.organizations.professionsetting

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick

import com.google.gson.Gson
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.entity.Profession
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ToastUtils
import com.bravevik.qxt.view.PushToRefreshHelper
import com.bravevik.qxt.view.PushToRefreshView
import com.bravevik.qxt.view.dialog.SingleLineInputDialog

import org.belrino.dietitianhelper.ui.inputformater.StringInputFormater

class ProfessionSettingActivity : MVPBaseActivity<ProfessionSettingConstract.View, ProfessionSettingPresenter>(), ProfessionSettingConstract.View, PushToRefreshHelper.IListener {

    /**
     * -1 means the extra was absent; any negative id stops setup and loading.
     */
    private var professionId = -1

    /**
     * Null until the first successful load; checkDataLoaded guards every edit on it.
     */
    private var profession: Profession? = null
    /**
     * Set only by onFinish, so that onProfessionEdit closes the screen once the pending changes
     * are accepted.
     */
    private var commitAndFinish = false
    /**
     * Cleared only by a successful edit callback, so a failed submit keeps back and finish
     * treating the data as unsaved.
     */
    private var professionModified = false

    private lateinit var pushHelper: PushToRefreshHelper

    companion object {

        /** 删除专业之后返回的ResultCode  */
        const val RESULT_DELETE_PROFESSION = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profession_setting)
        professionId = intent.getIntExtra("PROFESSION_ID", -1)
        // pushHelper stays uninitialized on this path, which is why onStart checks the id again
        // before loading.
        if (professionId < 0) {
            ToastUtils.showToast("缺少参数")
            return
        }
        pushHelper = PushToRefreshHelper(findViewById<PushToRefreshView>(R.id.pvContent), true, false, this)
        // Runs before any data exists, so the text views are cleared and the hidden icon is
        // unselected.
        updateView()
    }

    override fun onStart() {
        super.onStart()
        if (professionId >= 0) {
            doLoadProfession()
        }
    }

    @OnClick(R.id.ibBack)
    fun onBack() {
        // Asks for confirmation only while an edit is unconfirmed; confirming discards it by
        // finishing.
        if (professionModified) {
            AlertDialog.Builder(this@ProfessionSettingActivity)
                    .setTitle("提示")
                    .setMessage("修改未提交，您确定要放弃修改信息吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { _, _ -> finish() }
                    .show()
        } else {
            finish()
        }
    }

    override fun onHeadRefreshed() {
        // Once a profession is cached, doLoadProfession does nothing, so the indicator is released
        // here instead of waiting for a callback.
        if (profession != null) {
            pushHelper.release()
        }
        doLoadProfession()
    }

    override fun onFootRefreshed() {

    }

    @OnClick(R.id.tvFinish)
    fun onFinish() {
        if (professionModified) {
            // Finishing is deferred to onProfessionEdit. On failure the screen stays open with a
            // toast and the flag remains set.
            commitAndFinish = true
            // Safe to force: professionModified is only set after checkDataLoaded passed.
            mPresenter.editProfession(profession!!)
        } else {
            finish()
        }
    }

    override fun onProfessionLoad(profession: Profession) {
        pushHelper.release()
        this.profession = profession
        updateView()
    }

    override fun onProfessionLoadFailed(msg: String?) {
        pushHelper.release()
        ToastUtils.showToast("数据加载失败 " + msg)
    }

    override fun onProfessionEdit() {
        professionModified = false
        if (commitAndFinish) {
            finish()
        }
    }

    override fun onProfessionEditFailed(msg: String?) {
        ToastUtils.showToast("修改失败 " + msg)
    }

    override fun onProfessionDelete() {
        ToastUtils.showToast("删除成功")
        setResult(RESULT_DELETE_PROFESSION)
        finish()
    }

    override fun onProfessionDeleteFailed(msg: String?) {
        ToastUtils.showToast("删除失败 " + msg)
    }

    fun doLoadProfession() {
        // Loads at most once; later onStart calls and refreshes keep the cached copy.
        if (profession != null) {
            return
        }
        mPresenter.loadProfession(professionId)
    }

    fun updateView() {
        findViewById<TextView>(R.id.tvProfessionName).text = profession?.major

        findViewById<TextView>(R.id.tvIntroduction).text = profession?.description
        // A null profession or a null hidden value both show as not hidden.
        findViewById<ImageView>(R.id.ivProfessionHiden).isSelected = profession?.hidden == true
    }

    @OnClick(R.id.rlProfessionName)
    fun inputProessionName() {
        if (!checkDataLoaded()) return
        SingleLineInputDialog(
                this@ProfessionSettingActivity,
                profession!!.major,
                "专业名称",
                { editText -> StringInputFormater(editText, 20) },
                { s -> run { doInputProfessionName(s) } }
        ).show()
    }

    /**
     * 切换专业显示与隐藏
     */
    @OnClick(R.id.rlProfessionHiden)
    fun onProfessionHidenSwitch() {
        if (!checkDataLoaded()) return
        // Toggles the flag: null or false becomes true, and true becomes false.
        profession?.hidden = profession?.hidden != true
        findViewById<ImageView>(R.id.ivProfessionHiden).isSelected = profession?.hidden == true
        professionModified = true
        Log.e("xuad", Gson().toJson(profession))
        mPresenter.editProfession(profession!!)
    }

    fun doInputProfessionName(name: String?) {
        // Null or empty names are rejected with a toast, and nothing is submitted.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("专业名称不能为空")
            return
        }
        profession?.major = name
        professionModified = true
        mPresenter.editProfession(profession!!)
        updateView()
    }

    @OnClick(R.id.rlIntroduction)
    fun inputProfessionDescription() {
        if (!checkDataLoaded()) return
        // Unlike the name, an empty description is accepted and submitted.
        SingleLineInputDialog(this@ProfessionSettingActivity, profession?.description, "专业简介", { editText -> StringInputFormater(editText, 100) }, { s -> doInputProfessionDescription(s) }).show()
    }

    fun doInputProfessionDescription(description: String?) {
        profession?.description = description
        mPresenter.editProfession(profession!!)
        updateView()
    }

    @OnClick(R.id.tvDeleteProfession)
    fun deleteProfession() {
        if (!checkDataLoaded()) {
            return
        }
        AlertDialog.Builder(this@ProfessionSettingActivity)
                .setTitle("提示")
                .setMessage("确定删除该专业吗？删除后不可恢复")
                .setNegativeButton("否", null)
                .setPositiveButton("是") { _, _ -> mPresenter.deleteProfession(professionId) }
                .show()
    }

    fun checkDataLoaded(): Boolean {
        if (profession == null) {
            ToastUtils.showToast("数据未加载")
            return false
        }
        return true
    }

}
