/*
 * Shows an invitation to join a company and lets the user accept it with a real name or refuse it
 * with a reason. onCreate reads the company id, invite id, company name and the invite chat
 * message from the intent, and hides both answer buttons when the message already carries the
 * MESSAGE_INVALID flag. The answer buttons call CompanyApprovalModel, and handleEvent picks out
 * results whose subtype names one of the two invite actions. On code 200 it flags the chat message
 * through updateMessage, so reopening the same invite hides the buttons. The event bus
 * registration made in onCreate is released in onDestroy.
 */
package com.bravevik.qxt.ui.mine.joincompany

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.CompanyApprovalModel
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.main.MainFragmentsAdapter
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_invite_join_company.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteJoinCompanyActivity : AppCompatActivity(), EventReceiver {
    private var companyId: Int = -1
    /**
     * Taken from "invite_id"; it stays -1 when the extra is absent, and then both answer buttons
     * send nothing.
     */
    private var aId: Int = -1
    private var companyName: String? = null
    /**
     * The chat message the invite came in; updateMessage writes the handled flag back onto it.
     */
    private var message: EMMessage? = null

    /**
     * Only forwards to the interface default, but the annotation gives this class a main-thread
     * EventBus subscriber method, which EventBus needs before register succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_join_company)
        // Registered before the companyId check, so an early finish still goes through onDestroy,
        // which unregisters.
        EventManager.eventBus.register(this)
        // Prefills the real-name field with the nickname from the current token when one is
        // present.
        val nickName = ApiManager.token?.additionalInformation?.nickName
        if (nickName != null) {
            et_name.text = Editable.Factory.getInstance().newEditable(nickName)
        }
        companyId = intent.getIntExtra("COMPANY_ID", -1)
        aId = intent.getIntExtra("invite_id", -1)
        companyName = intent.getStringExtra("COMPANY_NAME")
        message = intent.getParcelableExtra<EMMessage?>("MESSAGE")
        // Any exception from the attribute lookup is only logged, which leaves both buttons
        // visible.
        try {
            // An invite that was already answered can't be accepted or refused again
            if (message?.getBooleanAttribute("MESSAGE_INVALID") == true) {
                btn_ok.visibility = View.GONE
                tvRefuse.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A missing COMPANY_ID arrives as -1, so the screen closes before any click handler is
        // wired.
        if (companyId < 0) {
            ToastUtils.showToast("缺少参数")
            finish()
            return
        }

        tv_title.text = "加入公司"
        iv_more.setImageDrawable(null)

        tv_name.text = companyName

        val companyModel = CompanyApprovalModel()
        btn_ok.setOnClickListener(View.OnClickListener {

            // Only accepting needs a name; refusing sends whatever reason was typed, even an empty
            // one.
            if (TextUtils.isEmpty(et_name.text.toString())){
                ToastUtils.showToast("真实姓名不能为空")
                return@OnClickListener
            }
            if (aId != -1) {
                companyModel.passInvite(aId, et_name.text.toString())
            }

        })
        ivBack.setOnClickListener(View.OnClickListener {
            finish()
        })

        llReason.setOnClickListener {
            Log.i("devlog","showkeyboard>>>>>>>>>>>>>>>>")
            showInput(et_reason)

        }
        llRealName.setOnClickListener {
            Log.i("devlog","showkeyboard>>>>>>>>>>>>>>>>")
            showInput(et_name)

        }

        // Sends the user to the main screen's home page, carrying this company's id and name in
        // the bundle.
        view_backgroud.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("current_page", MainFragmentsAdapter.HOME)
            bundle.putInt("COMPANY_ID", companyId)
            bundle.putString("COMPANY_NAME", companyName)
            JumperUtils.jumpTo(this, MainActivity().javaClass, bundle)
        }

        tvRefuse.setOnClickListener {
            if (aId != -1) {
                companyModel.refuseInvite(aId,et_reason.text.toString())
            }

        }
    }

    // Marks the invite message as handled and saves it in its conversation
    fun updateMessage(){
        // When no conversation is found, the flag is set on the in-memory message but not saved.
        val conversation: EMConversation? =
            EMClient.getInstance().chatManager().getConversation(message?.conversationId())
        message?.setAttribute("MESSAGE_INVALID", true)
        if(conversation!=null){
            message?.let { conversation.updateMessage(it) }
        }
    }


    /**
     * On a successful accept the screen closes; on a successful refuse it stays open.
     */
    override fun handleEvent(event: Event) {
        val response = event.content as? ApiResponse<*>
        if (event.subType === CompanyApprovalModel.SubType.TYPE_PASS_INVITE) {
            if (response!!.code == 200) {
                updateMessage()
                ToastUtils.showToast("同意成功")
                finish()
            } else {
                ToastUtils.showToast("同意失败")
            }

        } else if (event.subType === CompanyApprovalModel.SubType.TYPE_REFUSE_INVITE) {
            val response = event.content as? ApiResponse<*>
            if (response!!.code == 200) {
                updateMessage()
                ToastUtils.showToast("拒绝成功")
            } else {
                ToastUtils.showToast("拒绝失败")
            }
        }
    }

    /**
     * Every request error shows the same generic failure toast.
     */
    override fun handleError(throwable: Throwable) {
        ToastUtils.showToast("请求失败")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.eventBus.unregister(this)
    }

    /**
     * Focuses the field first, because SHOW_IMPLICIT asks the keyboard to open for the view that
     * has focus.
     */
    fun showInput(et:EditText){
        et.requestFocus()
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }
}
