/*
 * Holds an image's optional local and remote URLs, both null unless set.
 */
package com.bravevik.qxt.beans.entity.typecollect

data class CollectImg(var localUrl : String? = null, var remoteUrl: String? = null)
