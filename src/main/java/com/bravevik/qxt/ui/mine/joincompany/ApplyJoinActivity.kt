/*
 * A screen for applying to join the company whose id and name come from the launching intent.
 * onCreate prefills the real-name field from the stored token's nickname, builds an
 * EmployeeApproval and submits it through CompanyApprovalModel.insertSelective when the apply
 * button is tapped. The reply arrives later over the event bus, where handleEvent or handleError
 * closes the progress dialog shown before sending. A 200 code swaps in the success layout and
 * relabels the button. That label then acts as the state flag that decides whether a tap submits
 * or closes.
 */
package com.bravevik.qxt.ui.mine.joincompany

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.hyphenate.exceptions.HyphenateException
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.CompanyApprovalModel
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.main.MainFragmentsAdapter
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_apply_join.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApplyJoinActivity : AppCompatActivity(), EventReceiver {
    /**
     * The result code that is set only once the button shows the completion label, that is, after
     * a successful submission.
     */
    var CLOSE_SUCCESS = 128
    lateinit var employeeApproval: EmployeeApproval
    private var companyId = -1
    private var companyName: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_join)
        // Registration happens before the missing-id check, so onDestroy's unregister still pairs
        // with it when the activity finishes early.
        EventManager.eventBus.register(this)
        // Any level of this chain may be null, and then the name field stays empty for the user to
        // fill in.
        ApiManager.getToken()?.let {
            it.additionalInformation?.let {
                it.nickName?.let {
                    var editText = et_name
                    editText.text = Editable.Factory.getInstance().newEditable(it)
                }
            }
        }

        // The default of -1 marks a missing extra. A negative id ends setup before
        // employeeApproval is assigned or any listener is attached.
        companyId = intent.getIntExtra("COMPANY_ID", -1)
        companyName = intent.getStringExtra("COMPANY_NAME")
        if (companyId<0){
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }
        // uId is null when there is no token or no additional information.
        employeeApproval = EmployeeApproval()
        employeeApproval?.let {
            it.cId =companyId
            it.uId = ApiManager.getToken()?.let {
                it.additionalInformation?.id
            }
            it.type =1
        }
        tv_title.text = "申请加入"
        iv_more.setImageDrawable(null)
        tv_name.setText(companyName)
        var companyApprovalModel = CompanyApprovalModel()
        findViewById<Button>(R.id.bt_apply).setOnClickListener {
            // handleEvent sets this label on success, so later taps close the screen instead of
            // submitting again.
            if (bt_apply.text.toString()=="完成"){
                setResult(CLOSE_SUCCESS)
                finish()
            }else {
                // The empty-name check runs before the fast-click check, so an empty name always
                // produces a toast.
                if (TextUtils.isEmpty(et_name.text.toString())) {
                    ToastUtils.showToast("真实姓名不能为空")
                    return@setOnClickListener
                }
                if (ClickUtil.isFastClick() ) {//双击处理
                    return@setOnClickListener
                }
                // The dialog is dismissed in handleEvent or handleError.
                MProgressDialog.showProgress(this,"")
                employeeApproval.realName = et_name.text.toString()
                employeeApproval.message =et_reason.text.toString()
                companyApprovalModel.insertSelective(employeeApproval)
            }
        }
        // Going back also reports CLOSE_SUCCESS once the application has succeeded, the same as
        // the button.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (bt_apply.text.toString()=="完成") {
                setResult(CLOSE_SUCCESS)
            }
            finish()
        }

        llReason.setOnClickListener {
            Log.i("xuad", "showkeyboard>>>>>>>>>>>>>>>>")
            showInput(et_reason)

        }
        llRealName.setOnClickListener {
            Log.i("xuad", "showkeyboard>>>>>>>>>>>>>>>>")
            showInput(et_name)

        }

        // Opens MainActivity on its HOME page and passes along the same company id and name.
        view_backgroud.setOnClickListener {
            var bundle = Bundle()
            bundle.putInt("current_page", MainFragmentsAdapter.HOME)
            bundle.putInt("COMPANY_ID", companyId)
            bundle.putString("COMPANY_NAME", companyName)
            JumperUtils.jumpTo(this, MainActivity().javaClass, bundle)
        }
    }

    /**
     * Delivery on the main thread lets handleEvent update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun handleEvent(event: Event) {
        // The dialog is dismissed for every event, including subtypes not handled below.
        MProgressDialog.dismissProgress()
        val response = event.content as? ApiResponse<*>
        when (event.subType) {
            CompanyApprovalModel.SubType.TYPE_INSERT_SELECTIVE -> {
                // Only code 200 counts as success. Any other code leaves the form visible, so the
                // user can retry.
                if (response!!.code==200) {
                    ToastUtils.showToast("申请成功")
                    rl_apply.visibility = View.GONE
                    ll_success.visibility = View.VISIBLE
                    findViewById<Button>(R.id.bt_apply) .text = "完成"

                }else{
                    ToastUtils.showToast("申请失败")
                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("申请失败")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.eventBus.unregister(this)
    }

    /**
     * 弹出键盘
     */
    fun showInput(et: EditText) {
        et.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)

    }

}
