package com.bravevik.qxt.exhx.beans

/**
 * @ 付款的消息
 */
data class MsgPaymentBody(
        val paymentId :Int?,
        val type:String?,
        val timeSpan:Int?,
        val amount:Float?
)
