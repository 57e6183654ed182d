/*
 * Event holding one non-null integer type, matched against the four companion constants.
 */
package com.bravevik.qxt.beans.event

/**
 * 白板操作事件
 */
class WhiteBoardEvent(var type:Int) {


    companion object{

        val TYPE_CLEAR = 1
        val TYPE_SHRINK = 2
        val TYPE_UNDO = 3
        val TYPE_EXIT = 4
    }
}
