/*
 * Lets the user edit one company text entry, a title and a body, and saves it through
 * CompanyModel. The entry is either a new one, with a default title chosen by the order extra, or
 * an existing one passed in as JSON. onCreate builds the CompanyDictionary from the intent extras
 * and fills both fields. sendClick validates the fields, shows a progress dialog and calls
 * insertSelective. The outcome comes back later as an EventBus event, so the activity registers in
 * onCreate and unregisters in onDestroy. handleEvent or handleError then closes the dialog, and on
 * code 200 the edited text is returned to the caller before finishing.
 */
package com.bravevik.qxt.ui.mine.companyedit

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.google.gson.Gson
import com.maning.mndialoglibrary.MProgressDialog
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.CompanyDictionary
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_company_content_edit.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyContentEditActiivity : AppCompatActivity(), EventReceiver {

    /**
     * Result code that setResult passes back on a successful save, so the caller can tell a saved
     * edit apart from a plain back press.
     */
    var ADD_DICTIONARY_SUCCESS: Int = 16
    lateinit var unbinder: Unbinder
    lateinit var companyDictionary:CompanyDictionary
    /**
     * Company id from the COMPANY_ID extra, or 0 when that extra is absent; it is copied into the
     * dictionary's cId.
     */
    var cid: Int? = null
    /**
     * Order from the "order" extra, default 1; it is written into the dictionary and picks the
     * default title for a new entry.
     */
    var reorder:Int=0


    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_content_edit)
        unbinder = ButterKnife.bind(this)
        EventManager.eventBus.register(this)

        // A null or empty JSON extra means a new entry; otherwise the existing entry is parsed
        // from it.
        intent.getStringExtra("companyDictionary").let {
            cid = intent.getIntExtra("COMPANY_ID", 0)
            reorder = intent.getIntExtra("order", 1)
            if (TextUtils.isEmpty(it)) {
                companyDictionary = CompanyDictionary()
                // For example, order 1 prefills the title with "关于我们", and any other order, such
                // as 2, gets "总部地址".
                if (reorder == 1) {
                    et_title.text = Editable.Factory.getInstance().newEditable("关于我们")
                } else {
                    et_title.text = Editable.Factory.getInstance().newEditable("总部地址")
                }
            } else {
                companyDictionary = Gson().fromJson(it, CompanyDictionary::class.java)
            }
            // reorder and cId overwrite whatever the JSON carried, so the saved record always
            // matches the extras.
            companyDictionary.reorder = reorder

            et_title.let {
                companyDictionary.cId = cid
            }

            // This runs after the default title is set, so a stored title replaces the default.
            companyDictionary.title?.let {
                et_title.text = Editable.Factory.getInstance().newEditable(it)
            }

            companyDictionary.content?.let {
                et_content.text = Editable.Factory.getInstance().newEditable(it)
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder.unbind()
        EventManager.eventBus.unregister(this)
    }


    @OnClick(R.id.bt_back)
    fun onBackClicked() {
        finish()
    }

    @OnClick(R.id.tv_send_title1)
    fun sendClick() {
        // Both fields must be non-empty, and this is checked before the click throttle, so an
        // empty submission always shows the toast.
        if (TextUtils.isEmpty(et_title.text.toString())||TextUtils.isEmpty(et_content.text.toString())){
            ToastUtils.showToast("标题或者内容不能为空")
        }else{
            // Returns early, before the dialog is shown, when ClickUtil reports a fast repeat tap.
            if (ClickUtil.isFastClick()) return
            MProgressDialog.showProgress(this, "")
            companyDictionary.title = et_title.text.toString()
            companyDictionary.content = et_content.text.toString()
            // The result is handled in handleEvent, when an event with subtype
            // TYPE_INSERT_SELECTIVE arrives.
            CompanyModel().insertSelective(companyDictionary)
        }
    }

    override fun handleEvent(event: Event) {
        // The dialog is dismissed before the subtype is checked, so any delivered event closes it.
        MProgressDialog.dismissProgress()
        val response: ApiResponse<*>? = event.content as ApiResponse<*>?
        when (event.subType) {
            CompanyModel.SubType.TYPE_INSERT_SELECTIVE -> {
                // The response is asserted non-null, so an event with null content throws here.
                response!!.code.let {
                    if (it == 200) {
                        ToastUtils.showToast("修改成功")
                        // Hands the typed title and content back to the caller, so it can show
                        // them without reloading.
                        setResult(ADD_DICTIONARY_SUCCESS, Intent().putExtra("title",et_title.text.toString()).putExtra("content", et_content.text.toString()))
                        finish()
                    } else {
                        ToastUtils.showToast("修改失败")
                    }
                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {
        MProgressDialog.dismissProgress()
        ToastUtils.showToast("修改失败")

    }
}
