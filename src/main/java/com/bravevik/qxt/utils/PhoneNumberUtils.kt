/*
 * Masks the middle digits of phone numbers for display.
 */
package com.bravevik.qxt.utils

object PhoneNumberUtils {

    /**
     * Replaces the characters at positions 3 until 7 with '*'; short or missing numbers become "****".
     */
    fun maskPhoneNumber(phoneNumber: String?): String{

        if(phoneNumber == null || phoneNumber.length < 4){
            return "****"
        }
        // Numbers reaching here are at least four characters long, so masking starts at index 3.
        // For lengths up to 7, the end moves to the last index, which stays unmasked. For example,
        // "13812345678" gives "138****5678", "123456" gives "123**6", and "1234" is unchanged.
        var startIndex = 3;
        var stopIndex = 7;

        if(3 >= phoneNumber.length){
            startIndex = phoneNumber.length-1;
        }

        if(7 >= phoneNumber.length){
            stopIndex = phoneNumber.length-1;
        }

        if(startIndex > stopIndex){
            startIndex = stopIndex.also { stopIndex = startIndex }
        }


        val sb = StringBuilder()
        sb.append(phoneNumber.substring(0, startIndex))
        for (i in startIndex until stopIndex) {
            sb.append("*")
        }
        if (stopIndex < phoneNumber.length) {
            sb.append(phoneNumber.substring(stopIndex))
        }
        return sb.toString()
    }
}
