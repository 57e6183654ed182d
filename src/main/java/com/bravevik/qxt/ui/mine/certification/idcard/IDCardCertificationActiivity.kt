/*
 * Screen that collects a real name, an ID number and photos of both card sides, then hands them to
 * the presenter as key/value pairs. Tapping a card area requests storage permission, opens the
 * picture picker with the side constant as request code, and onActivityResult stores the
 * compressed path and previews it. send checks all four inputs in order, stops at the first empty
 * one, then rebuilds pairList and calls saveOrUpdateIdentity. The presenter answers through
 * addSuccess, which toasts and closes the screen, or fail, which only toasts the message.
 */
package com.bravevik.qxt.ui.mine.certification.idcard

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import butterknife.OnClick

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.permissions.Permission
import com.luck.picture.lib.permissions.RxPermissions
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ToastUtils

import io.reactivex.functions.Consumer

import java.io.File

class IDCardCertificationActiivity : MVPBaseActivity<IDCardtificationConstract.View, IDCardtificationPresenter>(), IDCardtificationConstract.View {
    override fun addSuccess() {
        ToastUtils.showToast("上传成功")
        finish()
    }

    override fun fail(msg: String) {
        ToastUtils.showToast(msg)
    }

    /**
     * These side constants double as the request codes given to forResult, and onActivityResult
     * matches on them to choose which path and preview to fill.
     */
    val TYPE_FRONTAL = 1
    val TYPE_REVERSE = 2

    /**
     * Compressed local paths of the chosen photos; they stay null until a picker result arrives,
     * and send refuses to submit while either is empty.
     */
    var frontalUrl: String? = null
    var reverseUrl: String? = null
    /**
     * Reused across submissions and cleared before each fill, so a second tap on send does not
     * append duplicate entries.
     */
    var pairList = ArrayList<Pair<String, Any>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_idcard_certification)
        val tv_title = findViewById(R.id.tv_title) as TextView
        tv_title.text = "身份证认证"
        (findViewById(R.id.iv_more) as ImageView).setImageDrawable(null)
    }

    /**
     * The back icon closes the screen without submitting anything.
     */
    @OnClick(R.id.ivBack)
    fun onBack() {
        finish()
    }

    @OnClick(R.id.btnSend)
    fun send() {
        //验证姓名
        if (TextUtils.isEmpty((findViewById(R.id.etRealName) as EditText).text.toString())) {
            ToastUtils.showToast("真实姓名不能为空")
            return
        }
        //验证身份证号
        if (TextUtils.isEmpty((findViewById(R.id.etIdCard) as EditText).text.toString())) {
            ToastUtils.showToast("身份证号不能为空")
            return
        }
        //如果正面为空
        if (TextUtils.isEmpty(frontalUrl)) {
            ToastUtils.showToast("身份证正面没有上传")
            return
        }
        //如果反面为空
        if (TextUtils.isEmpty(reverseUrl)) {
            ToastUtils.showToast("身份证反面没有上传")
            return
        }

        pairList.clear()

        // The photo entries hold File values and the text entries hold Strings, which is why the
        // pair values are typed Any.
        pairList.add(Pair("frontal", File(frontalUrl)))
        pairList.add(Pair("reverse", File(reverseUrl)))
        pairList.add(Pair("identityName", (findViewById(R.id.etRealName) as EditText).text.toString()))
        pairList.add(Pair("identityNumber", (findViewById(R.id.etIdCard) as EditText).text.toString()))
        // The user id is read from the token held by ApiManager and sent as a string.
        pairList.add(Pair("uId", ApiManager.token!!.additionalInformation!!.id.toString()))
        mPresenter.saveOrUpdateIdentity(pairList)
    }

    @OnClick(R.id.clSelectFrontal)
    fun selectFrontal() {
        getPermission(TYPE_FRONTAL)
    }

    @OnClick(R.id.clSelectReverse)
    fun selectReverse() {
        getPermission(TYPE_REVERSE)
    }

    /**
     * Opens the gallery for images with both minimum and maximum selection set to 1 and
     * compression on; type becomes the request code, so the result returns to onActivityResult
     * tagged with the card side.
     */
    fun openCamera(type: Int) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .compress(true)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(type)
    }

    /**
     * requestEach emits once per requested permission, so accept runs once here: it opens the
     * picker on grant and shows a short toast on denial.
     */
    fun getPermission(type: Int) {
        val permissions = RxPermissions(this)
        permissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(permission: Permission) {
                        if (permission.granted) {
                            openCamera(type)
                        } else {
                            Toast.makeText(this@IDCardCertificationActiivity,
                                    "拒绝", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the earlier path and preview unchanged.
        if (resultCode == RESULT_OK) {
            // Because exactly one image must be selected, a successful result is read at index 0,
            // and its compressed path is the one stored.
            var list : List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            when (requestCode) {
                TYPE_FRONTAL -> {
                    frontalUrl = list.get(0).compressPath
                    playImg(list.get(0).compressPath, findViewById(R.id.ivFrontal) as ImageView)
                }
                else -> {
                    reverseUrl = list.get(0).compressPath
                    playImg(list.get(0).compressPath, findViewById(R.id.ivReverse) as ImageView)
                }
            }
        }
    }

    /**
     * Loads the local file centre-cropped, shows a colour placeholder while loading and caches on
     * disk.
     */
    fun playImg(url: String, view: ImageView) {
        var options = RequestOptions().centerCrop().placeholder(R.color.viewLine).diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(this@IDCardCertificationActiivity).load(url).apply(options).into(view)
    }
}
