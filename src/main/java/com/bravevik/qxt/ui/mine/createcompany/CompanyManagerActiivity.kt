/*
 * Activity screen for managing the user's company. On creation it asks CompanyModel for the user's
 * company pages and company approval records. The answers arrive later through handleEvent, which
 * stores the first company and shows either the management rows or the create button. Each row
 * click copies that company's id, name and JSON into one shared bundle before opening the target
 * screen. onActivityResult then acts on the returned result code, and the event bus registration
 * made in onCreate is undone in onDestroy.
 */
package com.bravevik.qxt.ui.mine.createcompany

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.google.gson.Gson
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.CompanyApproval
import com.bravevik.qxt.beans.ListPages
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.events.EventManager
import com.bravevik.qxt.events.EventReceiver
import com.bravevik.qxt.models.CompanyModel
import com.bravevik.qxt.ui.mine.companyedit.CompanyIntroEditActiivity
import com.bravevik.qxt.ui.mine.companymanager.DynamicManagerActiivity
import com.bravevik.qxt.ui.mine.teamapply.CompanyTeamApplyActiivity
import com.bravevik.qxt.ui.organizations.organization.OrganizationActivity
import com.bravevik.qxt.utils.ClickUtil
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.StatusBarUtils

import java.lang.reflect.Type

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompanyManagerActiivity : AppCompatActivity(), EventReceiver {

    lateinit var unbinder: Unbinder
    /**
     * onActivityResult compares these codes against the result code, not the request code. A child
     * that returns 128 makes this screen pass 128 on to its own caller and then close.
     */
    var CREATE_FORRESULT_SUCCESS = 128
    var REQUEST_CREATE_DOT = 144


    var companyModel: CompanyModel? = null
    var company:Company? = null
    /**
     * Set only when the first approval record has status 0. Once set, setCompanyStatus no longer
     * shows the create button, whichever of the two responses arrives first.
     */
    private var approvalPending = false

    lateinit var bundle: Bundle
    override fun getMainType(): Type {
        return super.getMainType()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(HyphenateException::class)
    override fun onDispatchEvent(event: Event) {
        super.onDispatchEvent(event)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtils.setDarkFontStatusBar(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_manager)
        var viewDot = findViewById<View>(R.id.viewDot)
        // When the extra is absent it defaults to false, so the dot stays hidden.
        var  isDot = intent.getBooleanExtra("show_dot",false)
        viewDot.visibility = if(isDot) View.VISIBLE else View.GONE
        // Registration happens before the model is created and its requests are sent, so their
        // result events can reach this receiver.
        EventManager.eventBus.register(this)
        unbinder = ButterKnife.bind(this)
        companyModel = CompanyModel()
        companyModel?.getMyCompanyPages()


        companyModel?.getUserCompanyApproval()


        bundle = Bundle()
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder.unbind()
        companyModel?.releaseAll()
        EventManager.eventBus.unregister(this)
    }


    @OnClick(R.id.iv_back)
    fun onBackClicked() {
        finish()
    }

    @OnClick(
        R.id.tv_create,
        R.id.rl_manager_identification,
        R.id.rl_organization,
        R.id.rl_intro_edit
        , R.id.rl_dynamic_manager)
    fun click(view: View) {
        if (ClickUtil.isFastClick()) {
            return
        }
        // Before the pages response has stored a company, the bundle gets no id, name or JSON. The
        // bundle lives as long as the activity, so keys from earlier clicks stay in it.
        val id = company?.id
        val name = company?.name
        if (id != null && name != null) {
            bundle?.putInt("COMPANY_ID", id)
            bundle?.putString("COMPANY_NAME", name)
            bundle?.putString("companyObj", Gson().toJson(company));
        }
        when (view.id) {
            R.id.tv_create -> {
                JumperUtils.jumpToForResult(
                    this,
                    CreateCompanyActivity::class.java,
                    CREATE_FORRESULT_SUCCESS
                )

            }
            R.id.rl_manager_identification -> {
                JumperUtils.jumpToForResult(
                    this, CompanyTeamApplyActiivity::class.java
                    , REQUEST_CREATE_DOT
                    , bundle
                );

            }
            R.id.rl_organization -> {
                JumperUtils.jumpTo(this, OrganizationActivity::class.java,bundle);
            }
            R.id.rl_intro_edit ->{
                JumperUtils.jumpToForResult(
                    this, CompanyIntroEditActiivity::class.java
                    , REQUEST_UPDATE_INTRO
                    , bundle
                );
            }
            R.id.rl_dynamic_manager ->{
                // Once set, this flag stays in the shared bundle and goes with every later launch
                // from this screen.
                bundle?.putBoolean("is_edit",true)
                JumperUtils.jumpTo(this, DynamicManagerActiivity::class.java,bundle);
            }
        }
    }
    var REQUEST_UPDATE_INTRO =16
    /**
     * With no arguments this takes the no-company path. Views are only ever made visible here,
     * never hidden again.
     */
    fun setCompanyStatus( company: Company? = null,isHave: Boolean = false) {
        if (isHave) {
            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
           findViewById<RelativeLayout>(R.id.rl_manager_identification).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_organization).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_dynamic_manager).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_intro_edit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_name).setText(company?.name)
        } else if (!approvalPending) {
            findViewById<TextView>(R.id.tv_create).visibility = View.VISIBLE

        }
    }


    /**
     * Result 16 reloads the company pages, and the new response then refreshes the displayed name
     * through handleEvent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == CREATE_FORRESULT_SUCCESS) {
            setResult(CREATE_FORRESULT_SUCCESS)
            finish()
        }else if(resultCode ==REQUEST_CREATE_DOT){
            findViewById<View>(R.id.viewDot).visibility = View.GONE
        }else if(resultCode==REQUEST_UPDATE_INTRO){
            Log.e("xuad","刷新接口")
            companyModel?.getMyCompanyPages()
        }
    }
    /**
     * Every launch that uses request code 144 also sets this activity's own result to 144. The
     * caller therefore receives that code when this screen finishes, unless a later setResult
     * replaces it.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        if(REQUEST_CREATE_DOT==requestCode){
            setResult(REQUEST_CREATE_DOT)
        }
    }

    override fun handleEvent(event: Event) {
        if(event.from==companyModel){
            if (event.subType == CompanyModel.SubType.TYPE_MY_COMPANY_PAGES){
                // The safe cast only checks the raw ApiResponse type, because the generic
                // arguments are erased at runtime. A null or differently typed content gives null
                // data and takes the no-company path.
                val data =event.content as? ApiResponse<ListPages<Company>>
                val datas =data?.data?.records
                // For example, an empty records list shows the create button. Records [A, B] store
                // A and display A's name.
                if (datas == null || (datas != null && data != null && datas.size == 0) )  {
                    setCompanyStatus()
                } else {
                  company = data?.data?.records?.get(0)
                    setCompanyStatus(data?.data?.records?.get(0), true)
                }


            }else if(event.subType == CompanyModel.SubType.TYPE_USER_COMPANY_APPROVAL){
                val data =event.content as? ApiResponse<ListPages<CompanyApproval>>
                val datas =data?.data?.records
                // Only the first approval record is checked. A null status or any value other than
                // 0 changes nothing.
                when (datas?.firstOrNull()?.approvalStatus) {

                    0 -> {
                        approvalPending = true
                        // This block can run after the pages response has already shown the create
                        // button, so it hides that button again.
                        findViewById<View>(R.id.include4).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_create).visibility = View.GONE
                    }

                }
            }
        }
    }

    override fun handleError(throwable: Throwable) {

    }

}
