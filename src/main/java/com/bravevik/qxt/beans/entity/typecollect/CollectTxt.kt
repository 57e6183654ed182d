/*
 * Holds optional text content, which is null when the constructor gets no argument.
 */
package com.bravevik.qxt.beans.entity.typecollect

data class CollectTxt(var content : String? = null)
