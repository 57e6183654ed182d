/*
 * Shows one join-team application, passed in as JSON, and returns the user's decision to the list
 * screen. onCreate fills the views, sets the buttons by the application's status and prepares the
 * result Intent holding the application's id. Pass and refuse add isPass to that Intent, set
 * result code 0x20 and close the screen.
 */
package com.bravevik.qxt.ui.mine.teamapply

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.google.gson.Gson
import com.bravevik.qxt.R
import com.bravevik.qxt.beans.EmployeeApproval
import com.bravevik.qxt.caches.avatar.Avatar
import com.bravevik.qxt.ui.friends.details.FriendsDetailsActivity

import kotlinx.android.synthetic.main.activity_team_apply_datails.*

class TeamApplyDetailsActivity : AppCompatActivity() {
    // Must match CompanyTeamApplyActiivity's KEY_DETAILS_RESULT, the only result code that screen
    // acts on.
    var KEY_DETAILS_RESULT = 0x00000020

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_apply_datails)
        unbinder = ButterKnife.bind(this)
        // Expects the JSON the list screen's itemClick writes under EMPLOYEE_APPROVAL, and uId
        // must be non-null for the avatar load below.
        employeeApproval = Gson().fromJson(intent.getStringExtra("EMPLOYEE_APPROVAL"), EmployeeApproval().javaClass)
        tvName.text = employeeApproval.realName
        tvMessage.text = employeeApproval.message
        Avatar.with(this)
            .loadByUserId(employeeApproval.uId!!)
            .into(tvNickName)
            .into(ivAvatar)
        // Built once here, so pass and refuse only add isPass before returning it.
        intents = Intent()
        intents.putExtra("id", employeeApproval.id)
        // Status 1 leaves a grayed, unclickable pass button and hides refuse, status 3 hides pass
        // and turns refuse into an unclickable label, and any other status keeps both buttons as
        // laid out.
        when(employeeApproval.status){
            1->{
                tvPass.text = "已同意"
                tvPass.background = ContextCompat.getDrawable(this,R.drawable.bg_gray_shape)
                tvPass.isClickable = false
                tvRefuse.visibility = View.GONE
            }
            3->{
                tvPass.visibility = View.GONE
                tvRefuse.isClickable = false
                tvRefuse.visibility = View.VISIBLE
                tvRefuse.text = "已拒绝"
            }
        }
    }

    lateinit var employeeApproval: EmployeeApproval

    // Set by ButterKnife.bind in onCreate and released in onDestroy.
    lateinit var unbinder: Unbinder
    lateinit var intents: Intent
    @OnClick(R.id.tvPass)
    fun pass() {
        intents.putExtra("isPass", true)
        setResult(KEY_DETAILS_RESULT, intents)
        finish()
    }

    @OnClick(R.id.tvRefuse)
    fun refuse() {
        intents.putExtra("isPass", false)
        setResult(KEY_DETAILS_RESULT, intents)
        finish()
    }

    @OnClick(R.id.tvNickName)
    fun jumpFriendDetails() {
        var intent = Intent(this@TeamApplyDetailsActivity, FriendsDetailsActivity::class.java)
        // Opens the applicant's profile by uId and does not set any result for the list screen.
        intent.putExtra("FRIEND_USERID", employeeApproval.uId)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder.unbind()
    }

    @OnClick(R.id.iv_back)
    fun onBackClicked() {
        finish()
    }
}
