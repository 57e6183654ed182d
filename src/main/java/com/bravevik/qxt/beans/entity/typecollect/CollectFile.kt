/*
 * Holds a file's optional URLs, name and total size, with the size kept as a String rather than a
 * number.
 */
package com.bravevik.qxt.beans.entity.typecollect

data class CollectFile(var localUrl: String? = null, var remoteUrl: String? = null, var fileName: String? = null, var totalSize: String? = null)
