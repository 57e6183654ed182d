package com.bravevik.qxt.apis

/**
 * 无效的token异常
 * */
class InvalidTokenException : RuntimeException()
