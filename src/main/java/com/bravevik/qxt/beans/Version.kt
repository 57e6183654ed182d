/*
 * Holds app version data; every field is nullable and defaults to null, so any subset can be set.
 */
package com.bravevik.qxt.beans

class Version (var address:String? = null,
                   var appName:String? = null,
                   var description:String? = null,
                   var force:Boolean? = null,
                   var id:Int? = null,
                   var versionCode:Int? = null,
                   var versionName:String? = null)
