/*
 * Real-name certification screen. Each time it resumes, it asks the presenter for the current
 * user's identity and switches between two included layouts: include1 offers the certification
 * methods when no record exists, and include2 shows the review status. The two method icons and
 * the retry label all open the ID card screen. Replies come back through getIdentity or fail.
 */
package com.bravevik.qxt.ui.mine.certification

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.OnClick
import com.bravevik.qxt.R
import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.beans.Identity
import com.bravevik.qxt.ui.mine.certification.idcard.IDCardCertificationActiivity
import com.bravevik.qxt.ui.mvp.MVPBaseActivity
import com.bravevik.qxt.utils.JumperUtils
import com.bravevik.qxt.utils.ToastUtils

class MineCertificationActiivity : MVPBaseActivity<MineCardtificationConstract.View, MineCardtificationPresenter>(), MineCardtificationConstract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_certification)

        // Sets the shared header's title and clears its right-hand icon.
        findViewById<TextView>(R.id.tv_title).text = "选择实名认证方式"
        findViewById<ImageView>(R.id.iv_more).setImageDrawable(null)

    }

    override fun onResume() {
        super.onResume()
        // Each !! throws if there is no token, no additionalInformation or no id, so the screen
        // needs a logged-in user. Asking again on every resume refreshes the status after the user
        // returns from the ID card screen.
        val uid = ApiManager.token!!.additionalInformation!!.id!!

        mPresenter.getIdentityByUId(uid)
    }

    /**
     * A failure only shows a toast and leaves the layouts as they were.
     */
    override fun fail(msg:String) {
        ToastUtils.showToast(msg)
    }

    @OnClick(R.id.ivBack)
    fun onBack(){
        finish()
    }
    
    @OnClick(R.id.iv_wx,R.id.iv_openID,R.id.tvAgain)
    fun jumpIdCard(){
        // Both icons and 重新认证 lead to the same ID-card screen.
        JumperUtils.jumpTo(this,IDCardCertificationActiivity().javaClass)
    }

    /**
     * A status outside 0, 1 and 2 matches no branch and leaves every view unchanged.
     */
    override fun getIdentity(identity: Identity?) {
        identity?.also {
            // status: 0 = under review, 1 = approved, 2 = rejected
            when(it.status){
                0 -> {
                    findViewById<View>(R.id.include1).visibility = View.GONE
                    findViewById<View>(R.id.include2).visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.ivIdentity).setImageDrawable(resources.getDrawable(R.drawable.ic_identity_status_doing))
                    findViewById<TextView>(R.id.tvStatusMessage).text = "已提交，个人实名认证审核中"
                    findViewById<TextView>(R.id.tvStatusCause).text = "审核期间可正常使用APP功能"
                    // The retry label is hidden while a review is pending or has been approved,
                    // and it appears only in the rejected branch.
                    findViewById<TextView>(R.id.tvAgain).visibility = View.GONE
                }
                1 -> {
                    findViewById<View>(R.id.include1).visibility = View.GONE
                    findViewById<View>(R.id.include2).visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.ivIdentity).setImageDrawable(resources.getDrawable(R.drawable.ic_identity_status_success))
                    findViewById<TextView>(R.id.tvStatusMessage).text = "恭喜你，个人实名认证成功"
                    findViewById<TextView>(R.id.tvStatusCause).text = "你提交的认证资料已通过审核"
                    findViewById<TextView>(R.id.tvAgain).visibility = View.GONE
                    // Only the approved branch shows ll_status_success and fills in the ID number
                    // and name.
                    findViewById<LinearLayout>(R.id.ll_status_success).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvIdCard).text = it.identityNumber
                    findViewById<TextView>(R.id.tvName).text = it.identityName
                }
                2 -> {
                    findViewById<View>(R.id.include1).visibility = View.GONE
                    findViewById<View>(R.id.include2).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivIdentity).setImageDrawable(resources.getDrawable(R.drawable.ic_identity_status_failure))
                    findViewById<TextView>(R.id.tvStatusMessage).text = "很抱歉，个人实名认证失败"
                    findViewById<TextView>(R.id.tvStatusCause).text = "你提交的认证资料未通过审核"
                    findViewById<TextView>(R.id.tvAgain).visibility = View.VISIBLE
                }
            }
        }
        // With a null identity, the also block above is skipped and this branch shows the method
        // choices instead of the status page.
        if (identity == null){
            findViewById<View>(R.id.include1).visibility = View.VISIBLE
            findViewById<View>(R.id.include2).visibility = View.GONE
        }
    }
}
