/*
 * Holds only two file-private string keys meant for fragment arguments.
 */
package com.bravevik.qxt.fragmentsbak

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
