package com.bravevik.qxt.apis

/**
 * 无效的refresh token异常
 * */
class InvalidRefreshTokenException : RuntimeException()
