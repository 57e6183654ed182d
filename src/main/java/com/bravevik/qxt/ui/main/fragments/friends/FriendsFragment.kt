package com.bravevik.qxt.ui.main.fragments.friends

/**
 * Private to this file, so only FriendsFragment.kt code can use these keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
