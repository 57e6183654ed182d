/*
 * Event payload carrying two nullable integer type codes, both defaulting to zero.
 */
package com.bravevik.qxt.beans.event

class NoticeEvent (var typeMessage: Int? = 0,var typeContent: Int? = 0)
