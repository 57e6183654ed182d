package com.bravevik.qxt.ui.notices.systemnoticefragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
