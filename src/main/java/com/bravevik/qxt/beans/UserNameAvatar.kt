/*
 * Carries a user's id, avatar URL, name variants, remark, group and sex; all eleven nullable
 * values must be passed.
 */
package com.bravevik.qxt.beans

data class UserNameAvatar(
        var id:Int?,
        var headUrl:String?,
        var userName:String?,
        var imName:String?,
        var nickName:String?,
        var pyName:String?,
        var remark:String?,
        var pyRemark:String?,
        var groupName:String?,
        var groupPyName:String?,
        var sex:String?)
