/*
 * Data holder for one notice linking acceptor, launcher and system message; all fields nullable.
 */
package com.bravevik.qxt.beans

data class SystemNotices(
        var acceptId: Int?, //接受通知人ID
        var acceptImId: String?,
        var acceptName: String?, //接受通知人姓名
        var id: Int?,
        var launchId: Int?,
        var launchName: String?,
        var systemMessageId: String?) {
}
