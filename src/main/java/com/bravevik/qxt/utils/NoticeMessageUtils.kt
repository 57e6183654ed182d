/*
 * Turns an incoming chat SDK message into an app notice: setEMMessageNotice parses two JSON string
 * attributes into systemNotices and systemMessage, posts a sticky NoticeEvent, then routes on
 * messageType and, inside that, contentType to one handler. A handler that does work saves a
 * boolean flag through PreferencesUtil, builds an ExNotifierBean whose title mostly embeds
 * systemNotices.launchName, and passes it to EMHelper.exEaseNotifier, sometimes with a Bundle of
 * extras. Handlers read context and both parsed fields, so they rely on setEMMessageNotice having
 * filled them first. A second sticky NoticeEvent follows the handler, except for the two
 * employee-approval results, whose handlers post their own typed event.
 */
package com.bravevik.qxt.utils

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.bravevik.qxt.beans.Company
import com.bravevik.qxt.beans.SystemMessage
import com.bravevik.qxt.beans.SystemNotices
import com.bravevik.qxt.beans.event.NoticeEvent
import com.bravevik.qxt.exhx.EMHelper
import com.bravevik.qxt.exhx.ExEaseNotifier
import com.bravevik.qxt.ui.friends.fanslist.FansListActivity
import com.bravevik.qxt.ui.main.MainActivity
import com.bravevik.qxt.ui.mine.teamapply.CompanyTeamApplyActiivity
import com.bravevik.qxt.ui.notices.notice.SystemNoticesActivity
import org.greenrobot.eventbus.EventBus

/**
 * Keeps per-message state in mutable fields, so each call to setEMMessageNotice overwrites context
 * and both parsed objects left by the previous message.
 */
class NoticeMessageUtils {

    /**
     * Assigned only in setEMMessageNotice; calling a handler directly on a fresh instance throws
     * UninitializedPropertyAccessException when it reaches PreferencesUtil.
     */
    lateinit var context: Context
    /**
     * Parsed from the systemNotice attribute; its launchName is put into most notification titles.
     */
    var systemNotices: SystemNotices? = null
    /**
     * Parsed from the systemMessage attribute; supplies messageType and contentType for routing,
     * and content for the employee-apply and point-to-point handlers.
     */
    var systemMessage: SystemMessage? = null

    /**
     * getStringAttribute throws HyphenateException when the attribute is absent, which ends the
     * call before either NoticeEvent is posted.
     */
    @Throws(HyphenateException::class)
    fun setEMMessageNotice(context: Context, emMessage: EMMessage) {
        this.context = context
        // Gson returns null for null JSON input, so either field may be null after parsing.
        systemNotices = Gson().fromJson(emMessage.getStringAttribute("systemNotice"), SystemNotices::class.java)
        systemMessage = Gson().fromJson(emMessage.getStringAttribute("systemMessage"), SystemMessage::class.java)

        // Posted for every message that parses, whichever branch it takes or if it takes none.
        EventBus.getDefault().postSticky(NoticeEvent())

        // A null systemMessage gives a null messageType, which matches no branch; then only the
        // two event posts run.
        val messageType = systemMessage?.messageType
        val contentType: Int?
        when (messageType) {
            TYPE_MESSAGE_FOLLOW -> {
                contentType = systemMessage?.contentType
                if (TYPE_CONTENT_FOLLOW_ME == contentType) {
                    //企业粉丝的关注动态
                    followMe()
                }
            }
            TYPE_MESSAGE_TRENDS -> {
                contentType = systemMessage?.contentType
                if (TYPE_CONTENT_TRENDS_LIKE_ME == contentType) {
                    //动态被点赞
                    trendsLikeMe()
                }
            }
            TYPE_MESSAGE_LEAVE_MESSAGE -> {
                contentType = systemMessage?.contentType
                if (TYPE_CONTENT_LEAVE_MESSAGE_COMPANY == contentType) {
                    //企业留言
                    companyLeaveMessage()
                } else if (TYPE_CONTENT_LEAVE_MESSAGE_COMPANY_COMMENT == contentType) {
                    //企业留言的跟评
                    companyLeaveMessageComment()
                }
            }
            // Content types 1 to 9 each have a case here; any other value falls through the inner
            // when with no handler and no flag saved.
            TYPE_MESSAGE_APPROVAL -> {
                contentType = systemMessage?.contentType
                when (contentType) {

                    TYPE_CONTENT_COMPANY_INVITE -> {
                        //企业邀请动态
                        companyInvite()
                    }
                    TYPE_CONTENT_COMPANY_APPLY -> {
                        //企业员工申请动态
                        companyEmployeeApply()
                    }
                    TYPE_CONTENT_APPROVAL_INVITE_REFUSE -> {
                        //拒绝邀请动态
                        companyInviteRefuse()
                    }
                    TYPE_CONTENT_APPROVAL_APPLY_REFUSE -> {
                        //企业拒绝申请动态
                        companyApplyRefuse()
                    }
                    TYPE_CONTENT_APPROVAL_INVITE_AGREE -> {
                        //同意邀请动态
                        companyInviteAgree()
                    }
                    TYPE_CONTENT_APPROVAL_APPLY_AGREE -> {
                        //企业同意申请动态
                        companyApplyAgree()
                    }
                    TYPE_CONTENT_COMPANY_KICK_ME -> {
                        //被企业踢动态
                        companyKickMe()
                    }
                    TYPE_CONTENT_COMPANY_EXIT -> {
                        //退出企业动态
                        companyExit()
                    }
                    TYPE_CONTENT_COMPANY_DISSOLVE -> {
                        //企业解散动态
                        companyDissolve()
                    }
                }
            }
            // Example: messageType 5 with contentType 3 calls companyAgree, which itself posts
            // NoticeEvent(5, 3); the trailing plain post is then skipped.
            TYPE_MESSAGE_EMPLOYEE_APPROVAL -> {
                contentType = systemMessage?.contentType
                when (contentType) {

                    TYPE_CONTENT_COMPANY_REFUSE -> {
                        //企业审核拒绝
                        companyRefuse()
                    }
                    TYPE_CONTENT_COMPANY_AGREE -> {
                        //企业审核通过
                        companyAgree()
                    }
                }
            }
            // Only contentType 1 is handled for system messages.
            TYPE_MESSAGE_SYSTEM -> {
                contentType = systemMessage?.contentType
                if (TYPE_CONTENT_SYSTEM_PTP == contentType) {
                    //系统定点通知
                    systemPTP()
                }
            }
        }
        // Posted again once the handler has saved its flags: this runs on the chat SDK's thread, so
        // the event above may reach the chat list's badge on the main thread before them.
        if (!(messageType == TYPE_MESSAGE_EMPLOYEE_APPROVAL && (systemMessage?.contentType == TYPE_CONTENT_COMPANY_REFUSE || systemMessage?.contentType == TYPE_CONTENT_COMPANY_AGREE))) {
            // The condition excludes exactly the pairs (5, 2) and (5, 3), whose handlers have
            // already posted a typed sticky event.
            EventBus.getDefault().postSticky(NoticeEvent())
        }
    }

    /**
     * 关注动态
     */
    fun followMe() {
        // Saves true under notice_new_follow; if systemNotices is null, the string template puts
        // the text null at the start of the title.
        PreferencesUtil(context).saveValue("notice_new_follow", true)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}关注了我",
                clsName = FansListActivity::class.java
        )
        // Opens FansListActivity from the notification using the two-argument form, so no extras
        // go with it.
        EMHelper.exEaseNotifier.notify(notifierBean, true)
    }

    /**
     * 企业留言
     */
    fun companyLeaveMessage() {
        // Uses its own flag key, notice_company_leave_message, separate from the reply flag in
        // companyLeaveMessageComment.
        PreferencesUtil(context).saveValue("notice_company_leave_message", true)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}给企业留言了",
                clsName = MainActivity::class.java
        )
        val homePageArgs = Bundle()
        // The Bundle carries home_current_page = 3 to MainActivity through the notifier's
        // three-argument form.
        homePageArgs.putInt("home_current_page", 3)
        EMHelper.exEaseNotifier.notify(notifierBean, true, homePageArgs)
    }

    /**
     * 企业留言跟评
     */
    fun companyLeaveMessageComment() {
        // Replies use notice_mine_leave_message and open SystemNoticesActivity instead of
        // MainActivity.
        PreferencesUtil(context).saveValue("notice_mine_leave_message", true)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}评论了你的留言",
                clsName = SystemNoticesActivity::class.java
        )
        EMHelper.exEaseNotifier.notify(notifierBean, true)
    }

    /**
     * 企业员工申请动态
     */
    fun companyEmployeeApply() {
        PreferencesUtil(context).saveValue("notice_new_apply", true)
        val gson = Gson()
        // systemMessage.content must hold Company JSON; its id becomes the COMPANY_ID extra for
        // CompanyTeamApplyActiivity.
        val company = gson.fromJson(systemMessage?.content, Company::class.java)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}申请加入我的企业",
                clsName = CompanyTeamApplyActiivity::class.java
        )

        val args = Bundle()
        // A null id throws NullPointerException after the flag is already saved, so no
        // notification appears and the exception leaves setEMMessageNotice before its second event
        // post.
        if (company.id == null) {
            throw NullPointerException()
        } else {
            args.putInt("COMPANY_ID", company.id!!)
        }
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }

    /**
     * 拒绝邀请动态
     */
    fun companyInviteRefuse() {
        // All ten approval, employee-approval and system handlers share the single sp_notice flag,
        // so it records that some such notice arrived, not which one; each also passes notice =
        // true to SystemNoticesActivity.
        PreferencesUtil(context).saveValue("sp_notice", true)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}拒绝了我的邀请",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }

    /**
     * 企业拒绝申请动态
     */
    fun companyApplyRefuse() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        // Same flow as companyInviteRefuse; only the title text differs.
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}拒绝了我的申请",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }

    /**
     * 同意邀请动态
     */
    fun companyInviteAgree() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        // Same flow again; the title names launchName as the one who agreed.
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}同意了我的邀请",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }

    /**
     * 企业同意申请动态
     */
    fun companyApplyAgree() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}同意了我的申请",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }

    /**
     * 被企业踢动态
     */
    fun companyKickMe() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        // The title is fixed text without launchName, so a null systemNotices does not change it.
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "您被踢出了企业",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }

    /**
     * 退出企业动态
     */
    fun companyExit() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        // Unlike companyKickMe, the title embeds launchName, naming who left.
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "${systemNotices?.launchName}退出了企业",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }

    /**
     * 企业解散动态
     */
    fun companyDissolve() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        // Fixed title like companyKickMe; the flag and extras match the other approval handlers.
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "您所在的企业已解散",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }


    /**
     * 企业审核拒绝
     */
    fun companyRefuse() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "您的企业申请被拒绝了",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)

        // After notifying, posts a sticky NoticeEvent carrying message type 5 and content type 2,
        // which lets subscribers tell the refusal apart; setEMMessageNotice skips its plain second
        // post for this case.
        EventBus.getDefault().postSticky(
                NoticeEvent(TYPE_MESSAGE_EMPLOYEE_APPROVAL, TYPE_CONTENT_COMPANY_REFUSE)
        )
    }

    /**
     * 企业审核通过
     */
    fun companyAgree() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = "您的企业申请被通过了",
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)

        // Same as companyRefuse but carries content type 3 for approval.
        EventBus.getDefault().postSticky(
                NoticeEvent(TYPE_MESSAGE_EMPLOYEE_APPROVAL, TYPE_CONTENT_COMPANY_AGREE)
        )
    }

    /**
     * 动态被点赞
     */
    fun trendsLikeMe() {
    }

    /**
     * 企业邀请动态
     */
    fun companyInvite() {
    }

    /**
     * 系统定点通知
     */
    fun systemPTP() {
        PreferencesUtil(context).saveValue("sp_notice", true)
        val notifierBean = ExEaseNotifier.ExNotifierBean(
                title = systemMessage?.content,
                clsName = SystemNoticesActivity::class.java
        )
        val args = Bundle()
        args.putBoolean("notice", true)
        EMHelper.exEaseNotifier.notify(notifierBean, true, args)
    }


    /**
     * Message types run 1 to 7, and content types are numbered from 1 again within each message
     * type, so a content constant is only meaningful next to its message type.
     */
    companion object {
        /**
         * TEXT_ patterns with %s take one argument through String.format; those without a
         * placeholder are complete sentences.
         */
        const val TEXT_APPLY_AGREE = "%s同意了我的申请"
        const val TEXT_APPLY_REFUSE = "%s拒绝了我的申请"
        const val TEXT_COMPANY_AGREE = "您的企业申请被通过了"
        const val TEXT_COMPANY_APPLY = "%s申请加入我的企业"
        const val TEXT_COMPANY_DISSOLVE = "您所在的企业已解散"
        const val TEXT_COMPANY_EXIT = "%s谁退出了企业"
        const val TEXT_COMPANY_KICK_ME = "%s被踢出企业"
        const val TEXT_COMPANY_REFUSE = "您的企业申请被拒绝了"
        const val TEXT_INVITE_AGREE = "%s同意了我的邀请"
        const val TEXT_INVITE_REFUSE = "%s拒绝了我的邀请"

        /**关注动态*/
        val TYPE_MESSAGE_FOLLOW = 1
        /**动态点赞*/
        val TYPE_MESSAGE_TRENDS = 2
        /**企业留言*/
        val TYPE_MESSAGE_LEAVE_MESSAGE = 3
        /**企业员工*/
        val TYPE_MESSAGE_APPROVAL = 4
        /**员工企业*/
        val TYPE_MESSAGE_EMPLOYEE_APPROVAL = 5
        /**群组消息*/
        val TYPE_MESSAGE_GROUP = 6
        /**系统消息*/
        val TYPE_MESSAGE_SYSTEM = 7

        /**关注企业*/
        val TYPE_CONTENT_FOLLOW_ME = 1
        /**点赞动态*/
        val TYPE_CONTENT_TRENDS_LIKE_ME = 1
        /**企业留言*/
        val TYPE_CONTENT_LEAVE_MESSAGE_COMPANY = 1
        /**企业留言，企业回复评论*/
        val TYPE_CONTENT_LEAVE_MESSAGE_COMPANY_COMMENT = 2
        /**企业留言，企业回复申请评论*/
        val TYPE_CONTENT_LEAVE_MESSAGE_COMPANY_COMMENT_APPLY = 3

        /**企业邀请员工*/
        val TYPE_CONTENT_COMPANY_INVITE = 1
        /**员工申请企业*/
        val TYPE_CONTENT_COMPANY_APPLY = 2
        /**员工拒绝企业邀请*/
        val TYPE_CONTENT_APPROVAL_INVITE_REFUSE = 3
        /**企业拒绝员工申请*/
        val TYPE_CONTENT_APPROVAL_APPLY_REFUSE = 4
        /**员工同意企业邀请*/
        val TYPE_CONTENT_APPROVAL_INVITE_AGREE = 5
        /**企业同意员工申请*/
        val TYPE_CONTENT_APPROVAL_APPLY_AGREE = 6
        /**员工被踢出企业*/
        val TYPE_CONTENT_COMPANY_KICK_ME = 7
        /**员工退出企业*/
        val TYPE_CONTENT_COMPANY_EXIT = 8
        /**企业解散*/
        val TYPE_CONTENT_COMPANY_DISSOLVE = 9

        /***员工企业申请审核未通过*/
        val TYPE_CONTENT_COMPANY_REFUSE = 2
        /***员工企业申请审核通过*/
        val TYPE_CONTENT_COMPANY_AGREE = 3

        /**系统定点通知*/
        val TYPE_CONTENT_SYSTEM_PTP = 1
    }

}
