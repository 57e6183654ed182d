package com.bravevik.qxt.utils

import android.text.TextUtils

object VerifyUtils {

    /**
     * Accepts only non-null passwords of 8 to 20 characters inclusive; the characters themselves
     * are not checked.
     */
    fun verifyPasswd(passwd: String?): Boolean{
        if(passwd == null || TextUtils.isEmpty(passwd)){
            return false
        }
        if(passwd.length < 8){
            return false
        }
        if(passwd.length > 20){
            return false
        }
        return true
    }
}
