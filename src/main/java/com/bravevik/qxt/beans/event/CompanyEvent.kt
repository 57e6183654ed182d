/*
 * Event payload holding a nullable company id and name, both defaulting to null.
 */
package com.bravevik.qxt.beans.event

class CompanyEvent (var id: Int? = null,var conpanyName: String? = null)
