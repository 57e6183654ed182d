/*
 * Event payload carrying a nullable integer status that defaults to zero.
 */
package com.bravevik.qxt.beans.event

class CallingEvent(var status:Int? = 0)
