package com.bravevik.qxt.beans.entity

/**
 * 收藏实体
 */
data class CollectEntity (
    var id:Int? = null, // 收藏ID
    var type:Int? = null, // 收藏类型
    var createTime:Long? = null, // 创建时间
    var saveTime:Long? = null, // 收藏时间
    var remark:String? = null, // 备注
    var fromName:String? = null, // 来自
    var typeContentJson:String? = null, // 收藏内容JSON
    var userId:Int? = null
)
