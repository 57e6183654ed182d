package com.bravevik.qxt.ui.mine.createcompany

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.ToastUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_create_company.*

/**
 * 创建企业：填写企业信息、上传营业执照，提交企业认证申请，等待平台审核
 */
class CreateCompanyActivity : MVPBaseActivity<CreateCompanyActivity, CreateCompanyPresenter>() {

    // 提交成功，CompanyManagerActiivity 与 CompanyJoinActivity 等待的结果码
    var CREATE_FORRESULT_SUCCESS = 0x80
    val REQUEST_LICENSE = 1
    val REQUEST_LICENSE_PAGE = 2

    // 上传的图片，以 CompanyApproval 的字段名为键
    private val fileMap = mutableMapOf<String, File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_company)
        ivBack.setOnClickListener { finish() }
        iv_license.setOnClickListener { pickPicture(REQUEST_LICENSE) }
        iv_license_page.setOnClickListener { pickPicture(REQUEST_LICENSE_PAGE) }
        bt_submit.setOnClickListener { submit() }
    }

    fun pickPicture(requestCode: Int) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .compress(true)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        val media = PictureSelector.obtainMultipleResult(data).firstOrNull() ?: return
        val path = media.compressPath ?: media.path
        if (requestCode == REQUEST_LICENSE) {
            fileMap["licenseUrl"] = File(path)
            Glide.with(this).load(path).into(iv_license)
        } else if (requestCode == REQUEST_LICENSE_PAGE) {
            fileMap["licensePageUrl"] = File(path)
            Glide.with(this).load(path).into(iv_license_page)
        }
    }

    fun submit() {
        val name = et_company_name.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("企业名称不能为空")
            return
        }
        if (fileMap["licenseUrl"] == null) {
            ToastUtils.showToast("请上传营业执照")
            return
        }
        if (ClickUtil.isFastClick()) return
        MProgressDialog.showProgress(this, "")
        val map = mapOf<String, Any>(
                "name" to name,
                "creditCode" to et_credit_code.text.toString(),
                "legalPerson" to et_legal_person.text.toString(),
                "legalPersonNumber" to et_legal_person_number.text.toString(),
                "address" to et_address.text.toString(),
                "message" to et_message.text.toString()
        )
        mPresenter.addCompanyApproval(fileMap, map)
    }

    fun onAddCompanyApproval() {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("提交成功，请等待审核")
        setResult(CREATE_FORRESULT_SUCCESS)
        finish()
    }

    fun onAddCompanyApprovalFailed(msg: String?) {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("提交失败 $msg")
    }

    fun onApiException() {
        MProgressDialog.dismissProgress()
    }
}
