/*
 * Holds an audio item's optional local and remote URLs plus a duration, each null unless set.
 */
package com.bravevik.qxt.beans.entity.typecollect

data class CollectAudio(var localUrl: String? = null, var remoteUrl: String? = null, var duration: Int? = null)
