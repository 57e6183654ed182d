/*
 * Wraps the chat-group endpoints of IChatGroupService: each method builds a request, runs it
 * through asApi, and passes the response to modelPost under a SubType code. Each modelPost call is
 * tied to one receiver type, such as a presenter or friend-select action, and some responses go to
 * several receivers. Methods that need the current user read its id from ApiManager.token. The
 * companion fields record the most recent group exit for other code to read.
 */
package com.bravevik.qxt.models

import com.bravevik.qxt.apis.ApiManager
import com.bravevik.qxt.apis.IChatGroupService
import com.bravevik.qxt.beans.AddChatGroup
import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.ChatGroup
import com.bravevik.qxt.beans.IsUserInGroup
import com.bravevik.qxt.models.builder.JsonRequestBodyBuilder
import com.bravevik.qxt.models.builder.SimpleFileUploadBodyBuilder
import com.bravevik.qxt.qrcode.QrCodePresenter
import com.bravevik.qxt.ui.chat.chatgrouplist.ChatGroupListPresenter
import com.bravevik.qxt.ui.chat.chatgroupmemberdelete.ChatGroupMemberDeletePresenter
import com.bravevik.qxt.ui.chat.chatgroupmembers.ChatGroupMembersPresenter
import com.bravevik.qxt.ui.chat.groupchatinfo.ChatGroupInfoPresenter
import com.bravevik.qxt.ui.friends.friendselect.FriendSelectPresenter
import com.bravevik.qxt.ui.friends.friendselect.action.AddUsersToChatGroupAction
import com.bravevik.qxt.ui.friends.friendselect.action.CreateChatAction
import com.bravevik.qxt.ui.friends.friendselect.action.StartGroupChatAction

class ChatGroupModel: BaseModel() {
    /**
     * Shared by every instance, so the last exit is visible no matter which model instance made
     * it.
     */
    companion object {
        var exitChatGroupId: String? = null // 最近退出群聊的IM群id
        /**
         * Set together with exitChatGroupId, from System.currentTimeMillis(); it stays 0 until the
         * first exit.
         */
        var exitChatGroupTime: Long = 0L
    }
    /**
     * Codes 0 to 15 passed to modelPost so receivers can tell which request a response belongs to;
     * one code may reach several receivers.
     */
    object SubType: BaseModel() {
        val TYPE_ADD_CHAT_GROUP = 0
        val TYPE_EDIT_CHAT_GROUP = 1
        val TYPE_DELETE_CHAT_GROUP = 2
        val TYPE_GET_CHAT_GROUP = 3
        val TYPE_GET_CHAT_GROUP_LIST_CREATED_BY_MYSELF = 4
        val TYPE_GET_CHAT_GROUP_LIST = 5
        val TYPE_GET_CHAT_GROUP_MEMBERS = 6
        val TYPE_EXIT_CHAT_GROUP = 7
        val TYPE_SET_CHATGROUP_USER_REMARK = 8
        val TYPE_DELETE_CHATGROUP_MEMBERS = 9
        val TYPE_ADD_CHATGROUP_MEMBERS = 10
        val TYPE_SEARCH_CHATGROUP_MEMBERS = 11
        val TYPE_ADD_USERS_TO_CHATGROUP = 12
        val TYPE_DELETE_USERS_FROM_CHATGROUP = 13
        val TYPE_GET_USER_GROUP_ROLES = 14
        val TYPE_IS_USER_IN_CHATGROUP = 15
    }

    /**
     * Built once per model from the shared Retrofit instance.
     */
    private val chatGroupService = ApiManager.retrofit.create(IChatGroupService::class.java)
    fun addChatGroup(group: AddChatGroup){
        // With no logged-in user id, nothing is sent and no receiver is notified; otherwise the
        // creator is stamped onto the group before it is serialized to JSON.
        ApiManager.token?.additionalInformation?.id?.let {
            group.chatGroup.createBy = it
            chatGroupService.addChatGroup(
                JsonRequestBodyBuilder(group).build()
            ).asApi(this) { response ->
                modelPost<StartGroupChatAction>(
                    SubType.TYPE_ADD_CHAT_GROUP, response
                )
                // The same response is posted to both actions with the same code.
                modelPost<CreateChatAction>(
                    SubType.TYPE_ADD_CHAT_GROUP, response
                )
            }
        }
    }

    /**
     * Only id and name go into the request body; other fields of group are not sent.
     */
    fun editChatGroup(group: ChatGroup) =
        chatGroupService.editChatGroup(
            SimpleFileUploadBodyBuilder(
                "id" to group.id,
                "name" to group.name
            ).build()
        ).asApi(this) { response ->
            modelPost<ChatGroupInfoPresenter>(SubType.TYPE_EDIT_CHAT_GROUP, response)
        }

    fun deleteChatGroup(id: Int) {
        chatGroupService.deleteChatGroup(id).asApi(this) { response ->
            modelPost<ChatGroupInfoPresenter>(SubType.TYPE_DELETE_CHAT_GROUP, response)
        }
    }

    /**
     * The !! throws NullPointerException when no user is logged in, unlike addChatGroup and
     * exitChatGroup, which skip silently.
     */
    fun getChatGroupList(pageNum: Int, pageSize: Int) =
        chatGroupService.getChatGroupList(
            pageNum,
            pageSize,
            ApiManager.token?.additionalInformation?.id!!
        ).asApi(this) { response ->
            modelPost<ChatGroupListPresenter>(SubType.TYPE_GET_CHAT_GROUP_LIST, response)
        }

    fun getChatGroupById(id: Int) =
        chatGroupService.getChatGroupById(id).asApi(this) { response ->
            modelPost<ChatGroupInfoPresenter>(SubType.TYPE_GET_CHAT_GROUP, response)
            // The same group details also go to the QR-code presenter.
            modelPost<QrCodePresenter>(SubType.TYPE_GET_CHAT_GROUP, response)
        }

    fun getChatGroupMembers(
        groupId: Int,
        pageNum: Int,
        pageSize: Int
    ) =
        chatGroupService.getChatGroupMembers(groupId, pageNum, pageSize).asApi(this) { response ->
                modelPost<ChatGroupInfoPresenter>(SubType.TYPE_GET_CHAT_GROUP_MEMBERS, response)
                modelPost<ChatGroupMembersPresenter>(SubType.TYPE_GET_CHAT_GROUP_MEMBERS, response)
                modelPost<ChatGroupMemberDeletePresenter>(
                    SubType.TYPE_GET_CHAT_GROUP_MEMBERS, response
                )
                modelPost<FriendSelectPresenter>(SubType.TYPE_GET_CHAT_GROUP_MEMBERS, response)
            }

    fun searchChatGroupMembers(
        groupId: Int,
        keywords: String?,
        pageNum: Int,
        pageSize: Int
    ) =
        chatGroupService.searchChatGroupMembers(groupId, keywords, pageNum, pageSize).asApi(this) { response ->
            modelPost<ChatGroupMemberDeletePresenter>(
                SubType.TYPE_SEARCH_CHATGROUP_MEMBERS,
                response
            )
        }

    // 设置群聊内用户备注
    fun setChatGroupUserRemark(remark: String?, groupId: Int) {
        // Skipped entirely when there is no current user id.
        ApiManager.token?.additionalInformation?.id?.let {
            chatGroupService.setChatGroupUserRemark(remark, groupId, it).asApi(this) { response ->
                modelPost<ChatGroupInfoPresenter>(SubType.TYPE_SET_CHATGROUP_USER_REMARK, response)
            }
        }
    }

    fun exitChatGroup(group: ChatGroup) {
        ApiManager.token?.additionalInformation?.id?.let {
            // The exit is recorded before the request is sent, so these fields are set even if the
            // call fails.
            exitChatGroupId = group.imGroupId
            exitChatGroupTime = System.currentTimeMillis()
            // group.id!! throws after the exit fields are already written if the group has no id.
            chatGroupService.exitChatGroup(it, group.id!!)
                .asApi(this) { response ->
                    modelPost<ChatGroupInfoPresenter>(SubType.TYPE_EXIT_CHAT_GROUP, response)
                }
        }
    }

    fun addUsersToChatGroup(userIds: List<Int?>, groupId: Int) {
        chatGroupService.addUsersToGroup(userIds, groupId).asApi(this) { response ->
            modelPost<AddUsersToChatGroupAction>(SubType.TYPE_ADD_USERS_TO_CHATGROUP, response)
            // The QR-code presenter gets a new response that keeps code and msg but carries
            // groupId as its data.
            modelPost<QrCodePresenter>(SubType.TYPE_ADD_USERS_TO_CHATGROUP,
                ApiResponse<Int>(response.code, response.msg, groupId))
        }
    }
    
    fun deleteUsersFromChatGroup(userIds: List<Int?>, groupId: Int) {
        chatGroupService.deleteUsersFromGroup(userIds, groupId).asApi(this) { response ->
            modelPost<ChatGroupMemberDeletePresenter>(SubType.TYPE_DELETE_USERS_FROM_CHATGROUP, response)
        }
    }

    /**
     * The request is made, but its result reaches no receiver.
     */
    fun getUserGroupRoles(groupId: Int, userId: Int) {
        chatGroupService.getUserGroupRoles(groupId, userId).asApi(this) {
            // 返回结果不做处理
        }
    }

    fun isUserInChatGroup(groupId: Int, userId: Int) {
        // The boolean is trusted only on code 200, where null data throws. Any other code gives
        // false; for example, code 500 for user 7 in group 3 posts IsUserInGroup(7, 3, false).
        chatGroupService.getUserAlreadyInGroup(groupId, userId).asApi(this) { response ->
            modelPost<QrCodePresenter>(SubType.TYPE_IS_USER_IN_CHATGROUP,
                ApiResponse(response.code, response.msg,
                    IsUserInGroup(userId, groupId,
                        if (response.code == 200) response.data!! else false)))
        }
    }
}
