package com.bravevik.qxt.beans

/**
 * One page of records with numeric counts (ListPages has string counts). current is 1-based;
 * records may be null.
 */
data class Page<T>(
        var current: Int?,
        var pages: Int?,
        var size: Int?,
        var total: Int?,
        var records: List<T>?
) {
    companion object {
        /**
         * An empty page: no records, nothing more to load.
         */
        fun <T> newInstance(): Page<T> = Page(0, 0, 0, 0, emptyList())
    }
}
