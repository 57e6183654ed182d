/*
 * Identity record whose fields all default to null; as a plain class, equality compares
 * references.
 */
package com.bravevik.qxt.beans

class Identity(
    var frontalUrl: String? = null,
    var id: Int? = null,
    var identityName: String? = null,
    var identityNumber: String? = null,
    var remark: String? = null,
    var reverseUrl: String? = null,
    var status: Int? = null,
    var uId: Int? = null
)
