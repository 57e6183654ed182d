/*
 * Central store of shared keys and codes: SharedPreferences entry names, Intent extra keys, action
 * and request/result codes, input length limits, group role names, request header strings and
 * favorite-type codes. Everything is a const val in an object, so values are inlined where used,
 * and a sender and receiver must use the same constant for a lookup to match.
 */
package com.bravevik.qxt.utils

object Constants {
    // SP文件
    const val SP_PASSWORD = "password"
    const val SP_USER_NAME = "user_name"
    const val SP_NOTICE = "sp_notice"//消息通知设置
    const val SP_NOTICE_NEW_APPLY = "notice_new_apply"//新朋友申请
    const val SP_NOTICE_NEW_FOLLOW = "notice_new_follow"//新关注
    const val SP_NOTICE_MINE_LEAVE_MESSAGE = "notice_mine_leave_message"//我的留言
    const val SP_NOTICE_COMPANY_LEAVE_MESSAGE = "notice_company_leave_message"//单位留言
    const val SP_MESSAGE_NOTIFICATION = "message_notification"//聊天消息通知设置
    /**
     * These are keys for SharedPreferences entries; the value strings, not the constant names, are
     * what get stored, so changing a value orphans previously saved data.
     */
    const val SP_TEAM_APPLY_CREATE_TIME = "teamApplyCreateTime"//团队申请创建时间

    /**
     * intent传递的key
     */
    const val KEY_ACTION = "ACTION"
    /**
     * These values are carried under KEY_ACTION; 1, 2 and 3 must stay distinct so a receiver can
     * branch on them.
     */
    const val ACTION_HTTP = 1
    const val ACTION_QR_FRIEND_NAMECARD = 2
    const val ACTION_QR_GROUP_NAMECARD = 3

    /**
     * Extra keys are matched by exact string, so case matters: CHAT_FROM and chat_from would be
     * different keys.
     */
    const val KEY_LIST = "KEY_LIST"
    const val KEY_DEFAULT_SELECT = "KEY_DEFAULT_SELECT"
    const val KEY_CHAT_FROM = "CHAT_FROM"
    const val KEY_CHAT_TO = "CHAT_TO"
    const val KEY_FRIEND_USERID = "FRIEND_USERID"
    const val KEY_FRIEND_NICKNAME = "FRIEND_NICKNAME"
    const val KEY_FRIEND_IMNAME_ARRAY = "friend_imname_array"
    const val KEY_CHATGROUP_ID = "CHATGROUP_ID"
    const val KEY_CHATGROUP_NAME = "CHATGROUP_NAME"
    const val KEY_IS_CHATGROUP_DELETED = "CHAT_GROUP_DELETED"
    const val KEY_IS_CHATGROUP_MANAGER = "IS_CHAT_GROUP_MANAGER"
    const val KEY_COMPANY_ID = "COMPANY_ID"
    const val KEY_COMPANY_NAME = "COMPANY_NAME"
    const val KEY_SHOW_DOT = "show_dot"
    const val KEY_SHOW_DELETE = "show_delete"
    const val KEY_REMARK_CONTENT = "remark_content"
    const val KEY_TITLE = "TITLE"
    const val KEY_FLOATWINDOW_TYPE = "FLOAT_WINDOW_TYPE"
    const val KEY_FLOAT_WINDOW = "KEY_FLOAT_WINDOW"
    /**
     * These are hex request and result codes: request 0x0010 is 16, and the results are 32, 48, 64
     * and 80, all distinct.
     */
    const val KEY_RESULT_ADD = 0x0020
    const val KEY_RESULT_DELETE = 0x0030
    const val KEY_RESULT_UPDATE = 0x0040
    const val KEY_RESULE_READED = 0x0050
    const val KEY_REQUEST = 0x0010
    const val KEY_IP_LIST = "KEY_IP_LIST"
    const val KEY_SMS_CODE = "SMS_CODE"
    const val KEY_SMS_FILE = "SMS_FILE"
    const val KEY_MODEL = "MODEL"
    const val KEY_MESSAGE = "MESSAGE"
    const val KEY_MESSAGE_ID = "message_id"
    const val KEY_MESSAGE_INVALID = "MESSAGE_INVALID"
    const val KEY_SELFDEF_MSG = "SELFDEF_MSG"
    const val KEY_COLLECT = "collect"
    const val KEY_CHAT_TYPE = "key_chat_type"
    const val KEY_CONVERSATION_ID = "CONVERSATION_ID"
    const val KEY_FILE_PATH = "FILE_PATH"
    const val KEY_FILE_CONTENT = "CONTENT_FILE"
    const val KEY_CONFERENCE_PASSWD = "conference_passwd"
    const val KEY_CONFERENCE_ID = "conference_id"
    const val KEY_INVITE_ID = "invite_id"
    const val KEY_CONFERENCE_STATUS = "conference_status"
    const val KEY_CONFERENCE_STREAM_ID = "stream_id"
    /**
     * This has the same string as KEY_CONFERENCE_STREAM_ID, so both names read and write the same
     * extra.
     */
    const val KEY_STREAM_ID = "stream_id"
    const val KEY_CONFERENCE_IS_CHATGROUP = "conference_is_chatgroup"
    const val KEY_CONFERENCE_CREATE = "CONFERENCE_CREATE"
    const val KEY_CREATEBY = "createBy"
    const val KEY_DEFAULT_COMPANY_ID = "defaultCompanyId"
    const val KEY_EMPLOYEE_APPROVAL = "EMPLOYEE_APPROVAL"
    const val KEY_PROFESSION_ID = "PROFESSION_ID"
    const val KEY_CURRENT_PAGE = "current_page"
    const val KEY_EDIT = "is_edit"
    const val KEY_MY_NOTICE = "my_notice"
    const val KEY_SERVICE_TERMS = "service_terms"
    const val KEY_ORDER = "order"
    const val KEY_NOTICE = "notice"
    const val KEY_LEAVE_MESSAGE = "leaveMessage"
    const val KEY_HOME_CURRENT_PAGE = "home_current_page"
    const val KEY_PHONE = "PHONE"


    /**
     * 消息通知action
     */
    const val KEY_FRIEND = "FRIEND"
    const val KEY_COMPANY = "COMPANY"
    const val KEY_GROUP = "GROUP"


    /**
     * 公共类常量
     */
    const val REMARK_MAX_LENGHT = 12// 备注名称最大长度
    /**
     * Together with the next line, this bounds passwords to between 8 and 20 characters.
     */
    const val PASSWORD_MAX_LENGTH = 20//  密码最大长度
    const val PASSWORD_MIN_LENGTH = 8// 密码最小长度
    const val FRIEND_REMARK_MAX_LENGTH = 20//好友备注最大长度
    const val CHATGROUP_NAME_MAX_LENGTH = 20//群聊名称最大长度
    const val SP_CONFERENCE_ID = "conferenceId"//会议SharedPreferences文件
    // 验证码登录界面验证码输入的最大长度
    const val VERIFYCODE_MAX_LENGTH = 6
    // 图形验证码最大长度
    const val IMAGE_VERIFYCODE_MAX_LENGTH = 4
    const val NICKNAME_MAX_LENGTH = 20// 个人昵称最大长度
    const val PROFESSION_NAME_MAX_LENGTH = 20// 职业名称最大长度
    const val PROFESSION_DESCRIPTION_MAX_LENGHT = 100// 职业描述最大长度
    const val SEARCH_KEYWORDS_MAX_LENGTH = 50// 搜索输入框字符串的最大长度
    /**
     * These are three group role values; comparisons against them are exact string matches.
     */
    const val ROLE_MANAGER = "manager"//群管理员
    const val ROLE_OWNER = "owner"//群主
    const val ROLE_MEMBER = "member"//群成员

    /**
     * 网络请求头常量
     */
    const val CONTENT_TYPE_JSON = "Content-Type: application/json"
    /**
     * Each header constant holds the name and value in one "Name: value" line; this one has
     * nothing after the colon.
     */
    const val CONTENT_TYPE_FORM_DATA = "Content-Type: "

    /**
     * 滤过扩展字段值
     */
    const val EX_AT_MESSAGE = "at_message"

    /**
     * 是否有留言信息
     */
    const val LEAVE_MESSAGE_READ_STATUS = "leave_message_read_status"

    /**
     * 是否有留言申请信息
     */
    const val LEAVE_MESSAGE_APPLY_READ_STATUS = "leave_message_apply_read_status"

    // 收藏类型
    const val COLLECT_TYPE = "collect_type"
    /**
     * Favorite type codes are image 1, audio 2, file 3 and text 4; text is 4, not 0, so 0 is not
     * one of these types.
     */
    const val COLLECT_TEXT = 0X4//收藏文本
    const val COLLECT_IMG = 0X1//收藏图片
    const val COLLECT_AUDIO = 0X2//收藏音频
    const val COLLECT_FILE = 0X3//收藏文件


}
