package com.bravevik.qxt.utils

/**
 * 集合添加某个集合中去，去除重复元素
 */
inline fun <T> MutableCollection<T>.addWithDuplicateRemoval(c: Collection<T>, comparator: (T, T) -> Boolean) {
    // Matches are collected first so this is not changed while iterating; c's elements replace
    // them at the end.
    val duplicates = ArrayList<T>()
    for (a in this) {
        if (c.find { comparator(a, it) } != null) {
            duplicates.add(a)
        }
    }
    this.removeAll(duplicates)
    this.addAll(c)
}

/**
 * Shows text as a short toast; see ToastUtils.
 */
fun showToast(text: String) = ToastUtils.showToast(text)
