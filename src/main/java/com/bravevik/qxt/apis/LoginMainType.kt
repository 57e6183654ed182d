package com.bravevik.qxt.apis

/**
 * 登录用
 * */
class LoginMainType
