/*
 * Holds one message's fields, each nullable and reassignable after construction.
 */
package com.bravevik.qxt.beans

data class SystemMessage(
    var content: String?,
    var contentType: Int?,
    var createTime: String?,
    var id: String?,
    var messageType: Int?,
    var sendType: Int?,
    var status: Int?,
    var show: Boolean?)
