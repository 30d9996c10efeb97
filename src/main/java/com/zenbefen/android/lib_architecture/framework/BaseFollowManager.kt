package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.ApiBean

/**
 * Base of the follow state holder: the key its lists are stored under and the three APIs (list,
 * follow, unfollow) once they are read from the config.
 */
abstract class BaseFollowManager {
    private var followListApi: ApiBean? = null
    private var followApi: ApiBean? = null
    private var unfollowApi: ApiBean? = null

    abstract fun getFollowIds(): String?

    abstract fun getFollowState(id: String): Int

    abstract fun setFollowState(id: String, state: Int)

    abstract fun loadFollowList()

    open fun getStoreKey(): String = "follow_ids"

    fun getFollowListApi(): ApiBean? = followListApi

    fun setFollowListApi(api: ApiBean?) {
        followListApi = api
    }

    fun getFollowApi(): ApiBean? = followApi

    fun setFollowApi(api: ApiBean?) {
        followApi = api
    }

    fun getUnfollowApi(): ApiBean? = unfollowApi

    fun setUnfollowApi(api: ApiBean?) {
        unfollowApi = api
    }
}
