/*
 * Pages through and searches a list of people drawn from one source, chosen by a mode: local
 * friends, friends with chat-group info, a chat group's members, a company's employees, or
 * employees with a profession. Each setter stores the ids that source needs, then switches the
 * mode through doSetModel, which releases the old model's work. loadFriends and searchFriends
 * start a request on the model for the current mode and keep its handle. Results arrive later
 * through handleEvent, which passes pages or error messages to the view.
 */
package com.bravevik.qxt.ui.friends.friendselect

import com.bravevik.qxt.beans.ApiResponse
import com.bravevik.qxt.beans.Page
import com.bravevik.qxt.beans.Friend
import com.bravevik.qxt.events.Event
import com.bravevik.qxt.models.ApiSubscriber
import com.bravevik.qxt.models.ChatGroupModel
import com.bravevik.qxt.models.ProfessionModel
import com.bravevik.qxt.models.UserModel
import com.bravevik.qxt.ui.mvp.BasePresenterImpl

import io.reactivex.disposables.Disposable

class FriendSelectPresenter : BasePresenterImpl<FriendSelectConstract.View>(), FriendSelectConstract.Presenter {

    /**
     * Handle of the latest load. loadFriends hands it to release before storing a new one.
     */
    private var loadSubscriber: Disposable? = null
    private var searchSubscriber: ApiSubscriber<*>? = null

    private val userModel = UserModel()
    private val chatGroupModel = ChatGroupModel()
    private val professionModel = ProfessionModel()

    /**
     * Starts as MODEL_FRIENDS, so loadFriends works with no setter call. The other modes need
     * their setter first.
     */
    private var model = FriendSelectConstract.Model.MODEL_FRIENDS

    /**
     * These stay -1 until their setter runs. They keep their last values across mode switches.
     */
    private var companyId = -1
    private var groupId = -1
    private var professionId = -1

    override fun setModelFriends() {
        doSetModel(FriendSelectConstract.Model.MODEL_FRIENDS)
    }

    override fun setModelFriendsWithChatGroup(chatGroupId: Int) {
        // The id is stored before doSetModel. If this mode is already set, doSetModel returns
        // early, but the new id still reaches the next load.
        groupId = chatGroupId
        doSetModel(FriendSelectConstract.Model.MODEL_FRIENDS_WITH_GROUP_INFO)
    }

    override fun setModelAllFriendsGroup(chatGroupId: Int) {
        groupId = chatGroupId
        doSetModel(FriendSelectConstract.Model.MODEL_FRIENDS_GROUP)
    }

    override fun setModelEmployees(companyId: Int) {
        this.companyId = companyId
        doSetModel(FriendSelectConstract.Model.MODEL_EMPLOYEES)
    }

    override fun setModelEmployeesWithProfession(companyId: Int, professionId: Int) {
        this.companyId = companyId
        this.professionId = professionId
        doSetModel(FriendSelectConstract.Model.MODEL_EMPLOYEES_WITH_PROFESSION)
    }

    override fun loadFriends(pageNum: Int, pageSize: Int) {
        // Each branch releases the old handle through the model that serves the new request. For
        // example, page 2 of size 20 in MODEL_EMPLOYEES calls getEmployeesByCompanyId(companyId,
        // 2, 20). Results come through handleEvent, not as a return value.
        when (model) {
            FriendSelectConstract.Model.MODEL_FRIENDS -> {
                userModel.release(loadSubscriber)
                loadSubscriber = userModel.getFriendsFromLocal(pageNum, pageSize)
            }

            FriendSelectConstract.Model.MODEL_EMPLOYEES -> {
                professionModel.release(loadSubscriber)
                loadSubscriber = professionModel.getEmployeesByCompanyId(companyId, pageNum, pageSize)
            }

            FriendSelectConstract.Model.MODEL_FRIENDS_WITH_GROUP_INFO -> {
                userModel.release(loadSubscriber)
                loadSubscriber = userModel.getFriendsWithChatGroup(groupId, pageNum, pageSize)
            }

            FriendSelectConstract.Model.MODEL_EMPLOYEES_WITH_PROFESSION -> {
                professionModel.release(loadSubscriber)
                loadSubscriber = professionModel.getEmployeesWithProfession(professionId, pageNum, pageSize)
            }

            FriendSelectConstract.Model.MODEL_FRIENDS_GROUP -> {
                chatGroupModel.release(loadSubscriber)
                loadSubscriber = chatGroupModel.getChatGroupMembers(groupId, pageNum, pageSize)
            }

            else -> {}
        }
    }

    override fun searchFriends(keywords: String, pageNum: Int, pageSize: Int) {
        // Only four modes start a search. In MODEL_FRIENDS_GROUP this does nothing. A search keeps
        // its own handle, so a running load is not released.
        when (model) {
            FriendSelectConstract.Model.MODEL_FRIENDS -> {
                userModel.release(searchSubscriber)
                searchSubscriber = userModel.searchUsers(keywords, pageNum, pageSize)
            }

            FriendSelectConstract.Model.MODEL_EMPLOYEES -> {
                professionModel.release(searchSubscriber)
                searchSubscriber = professionModel.searchEmployees(keywords, pageNum, pageSize, companyId)
            }

            FriendSelectConstract.Model.MODEL_FRIENDS_WITH_GROUP_INFO -> {
                userModel.release(searchSubscriber)
                searchSubscriber = userModel.searchUserWithChatGroup(groupId, keywords, pageNum, pageSize)
            }

            FriendSelectConstract.Model.MODEL_EMPLOYEES_WITH_PROFESSION -> {
                professionModel.release(searchSubscriber)
                searchSubscriber = professionModel.searchEmployeesWithProfession(professionId, keywords, pageNum, pageSize)
            }

            else -> {}
        }
    }

    override fun handleEvent(event: Event) {
        // Events are matched first by the model instance that sent them, then by the current mode.
        // Results from a model that served an earlier mode are dropped: an employee page from
        // professionModel that arrives after a switch to MODEL_FRIENDS falls into the else branch.
        if (event.from == userModel) {
            when (model) {
                FriendSelectConstract.Model.MODEL_FRIENDS, FriendSelectConstract.Model.MODEL_FRIENDS_WITH_GROUP_INFO -> {
                    val subType = event.subType
                    // A local load delivers a bare Page, while the other subtypes deliver an
                    // ApiResponse. Both search subtypes share one handler.
                    if (subType == UserModel.SubType.TYPE_GET_FRIENDS_FROM_LOCAL) {
                        handleFriendsLoad(event)
                    } else if (subType == UserModel.SubType.TYPE_GET_FRIENDS_WITH_GROUP) {
                        handleFriendsWithGroupLoad(event)
                    } else if (subType == UserModel.SubType.TYPE_SEARCH_USERS || subType == UserModel.SubType.TYPE_SEARCH_USER_WITH_GROUP) {
                        handleFriendsSearched(event)
                    }
                }

                else -> {}
            }
        } else if (event.from == professionModel) {
            when (model) {
                FriendSelectConstract.Model.MODEL_EMPLOYEES, FriendSelectConstract.Model.MODEL_EMPLOYEES_WITH_PROFESSION -> {
                    // 9: employee list loaded, 10: employee search result
                    val subType = event.subType
                    if (subType == ProfessionModel.SubType.TYPE_GET_USERS_BY_COMPANY_ID) {
                        handleEmployeesLoad(event)
                    } else if (subType == ProfessionModel.SubType.TYPE_SEARCH_EMPLOYEES) {
                        handleEmployeesSearched(event)
                    }
                }

                else -> {}
            }
        } else if (event.from == chatGroupModel) {
            when (model) {
                FriendSelectConstract.Model.MODEL_FRIENDS_GROUP -> {
                    if (event.subType == ChatGroupModel.SubType.TYPE_GET_CHAT_GROUP_MEMBERS) {
                        handleGroupFriendsLoad(event)
                    }
                }

                else -> { }
            }
        }
    }

    private fun handleGroupFriendsLoad(event: Event) {
        // as? checks only that the content is an ApiResponse, because generic type arguments are
        // not checked at runtime. The page is forwarded without looking at the response code.
        val response = event.content as? ApiResponse<Page<Friend>>
        response?.let {
            mView?.onFriendsLoad(it.data)
        }
    }

    private fun handleFriendsLoad(event: Event) {
        // There is no response code here, so any Page is treated as a success.
        val page = event.content as? Page<*>
        page?.let {
            mView?.onFriendsLoad(page as Page<Friend>)
        }
    }

    private fun handleEmployeesLoad(event: Event) {
        val response = event.content as? ApiResponse<Page<*>>
        response?.let {
            // Any code other than 200 counts as a failure, and only msg reaches the view. On 200,
            // the page is cast without checking its items.
            if (it.code != 200) {
                mView?.onFriendsLoadFailed(it.msg)
            } else {
                mView?.onFriendsLoad(it.data as Page<Friend>)
            }
        }
    }

    private fun handleFriendsWithGroupLoad(event: Event) {
        val response = event.content as? ApiResponse<Page<Friend>>
        response?.let {
            if (it.code != 200) {
                mView?.onFriendsLoadFailed(it.msg)
            } else {
                mView?.onFriendsLoad(it.data)
            }
        }
    }

    private fun handleFriendsSearched(event: Event) {
        val response = event.content as? ApiResponse<Page<Friend>>
        response?.let {
            if (it.code != 200) {
                mView?.onFriendsSearchedFailed(it.msg)
            } else {
                mView?.onFriendsSearched(it.data)
            }
        }
    }

    private fun handleEmployeesSearched(event: Event) {
        val response = event.content as? ApiResponse<Page<*>>
        response?.let {
            if (it.code != 200) {
                mView?.onFriendsSearchedFailed(it.msg)
            } else {
                mView?.onFriendsSearched(it.data as Page<Friend>)
            }
        }
    }

    private fun doSetModel(model: FriendSelectConstract.Model) {
        // This is an identity check. Reselecting the current mode leaves running requests and
        // their handles as they are.
        if (this.model === model) return

        // Releases through the model of the old mode, before the field is overwritten. Both
        // employee modes share professionModel.
        when (this.model) {
            FriendSelectConstract.Model.MODEL_FRIENDS -> userModel.releaseAll()
            FriendSelectConstract.Model.MODEL_FRIENDS_WITH_GROUP_INFO -> userModel.releaseAll()
            FriendSelectConstract.Model.MODEL_EMPLOYEES, FriendSelectConstract.Model.MODEL_EMPLOYEES_WITH_PROFESSION -> professionModel.releaseAll()
            FriendSelectConstract.Model.MODEL_FRIENDS_GROUP -> chatGroupModel.releaseAll()
            else -> {}
        }
        // Clearing the handles means the next call never passes a handle made by the old model to
        // another model's release.
        loadSubscriber = null
        searchSubscriber = null

        this.model = model
    }
}
