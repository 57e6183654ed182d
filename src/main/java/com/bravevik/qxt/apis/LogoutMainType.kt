package com.bravevik.qxt.apis

/**
 * 退出登录用
 * */
class LogoutMainType
