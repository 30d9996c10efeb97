/*
 * Keeps a local record of followed and unfollowed ids in two lists, keyed by getStoreKey() plus
 * "_on" and "_off", and mirrors each change to a server. setFollowState moves an id into one list
 * and out of the other, then sends a follow or unfollow request. loadFollowList fetches the
 * server's ids and passes each one through setFollowState. Each network method reads its API
 * description from the "main" config on first use, caches it through the base-class setter, and
 * then calls itself.
 */
package app.follow

import android.text.TextUtils
import utils.JsonUtils
import com.zenbefen.android.lib_architecture.framework.BaseFollowManager
import com.zenbefen.android.lib_architecture.framework.FrameworkConfig
import com.zenbefen.android.lib_architecture.model.ApiBean
import common.RequestMethod
import vc.NetworkRequester
import vc.Observer
import vc.RequestSource
import wc.ApiRequest
import wc.ResponseHandler
import zc.LocalStore

public object FollowManager : BaseFollowManager() {
    /**
     * Only the "_on" list is serialized, so ids that were unfollowed never appear in the result.
     */
    public override fun getFollowIds(): String? {
        val ids = LocalStore.getStringArray(getStoreKey() + "_on")
        return JsonUtils.toJson(ids)
    }

    /**
     * Both an id in the "_off" list and an id in neither list give 0.
     */
    public override fun getFollowState(id: String): Int {
        return if (LocalStore.contains(id, getStoreKey() + "_on")) 1 else 0
    }

    /**
     * Any state other than 1 counts as an unfollow. For example, state 2 removes the id from
     * "_on", stores an entry with status 2 in "_off", and calls unfollow.
     */
    public override fun setFollowState(id: String, state: Int) {
        if (state == 1) {
            // The id is removed from the opposite list first, so it does not stay in both lists.
            LocalStore.removeId(id, getStoreKey() + "_off")
            LocalStore.addEntry(ApiRequest(id, status = state), getStoreKey() + "_on")
            follow(id)
        } else {
            LocalStore.removeId(id, getStoreKey() + "_on")
            LocalStore.addEntry(ApiRequest(id, status = state), getStoreKey() + "_off")
            unfollow(id)
        }
    }

    public override fun loadFollowList() {

        // The list API is resolved on first use from the config entry under key "main", path
        // "dataBinding.followList.api". The method calls itself again only when a non-empty url
        // was found, so it cannot loop. A missing entry or url loads nothing.
        if (getFollowListApi() != null) {

            // The cached API's url and method are used, and the response body is read as a String.
            NetworkRequester.execute(
                ApiRequest(
                    url = getFollowListApi()!!.url, method = RequestMethod.parse(getFollowListApi()!!.method!!)
                ), ResponseHandler(responseType = String::class.java, observer = object : Observer<String> {
                    public override fun onStart() {
                        super.onStart()

                    }

                    public override fun onNext(result: String) {
                        super.onNext(result)

                        // If "result.target_ids" is missing, the fallback "[]" gives an empty
                        // array, so nothing changes.
                        val ids = JsonUtils.fromJson(
                            JsonUtils.getString(result, "result.target_ids") ?: "[]",
                            Array<String>::class.java
                        )
                        // Each id goes through setFollowState, so it is stored in "_on" and also
                        // sends its own follow request; three ids mean three requests. Local ids
                        // that are absent from the response are left unchanged.
                        ids.forEach {
                            FollowManager.setFollowState(id = it, state = 1)
                        }

                    }

                    public override fun onError(e: Throwable?) {
                        super.onError(e)

                    }

                    public override fun onComplete() {
                        super.onComplete()

                    }
                }), requestSource = RequestSource.Network
            )
        } else {

            val configs = FrameworkConfig.getConfigs()
            configs.get("main")?.let {
                val api = JsonUtils.getString(it, "dataBinding.followList.api") ?: ""
                // The parsed value is cached in the base class, so later calls skip the config
                // lookup.
                FollowManager.setFollowListApi(JsonUtils.fromJson(api, ApiBean::class.java))
                if (FollowManager.getFollowListApi() != null && !TextUtils.isEmpty(FollowManager.getFollowListApi()!!.url)) {
                    FollowManager.loadFollowList()
                }
            }
        }

    }

    /**
     * Sends the id as "target_id". The local lists were updated before this request and are not
     * changed back if it fails.
     */
    fun follow(id: String) {

        // On first use the API description is read from "dataBinding.follow.api".
        if (getFollowApi() != null) {

            NetworkRequester.execute(
                ApiRequest(url = getFollowApi()!!.url,
                    params = mapOf("target_id" to id), method = RequestMethod.parse(getFollowApi()!!.method!!)), ResponseHandler(responseType = String::class.java, observer = object : Observer<String?> {
                    public override fun onStart() {
                        super.onStart()

                    }

                    public override fun onNext(result: String?) {
                        super.onNext(result)


                    }

                    public override fun onError(e: Throwable?) {
                        super.onError(e)

                    }

                    public override fun onComplete() {
                        super.onComplete()

                    }
                }), requestSource = RequestSource.Network
            )
        } else {

            val configs = FrameworkConfig.getConfigs()
            configs.get("main")?.let {
                val api = JsonUtils.getString(it, "dataBinding.follow.api") ?: ""
                FollowManager.setFollowApi(JsonUtils.fromJson(api, ApiBean::class.java))
                // The method calls itself only when a non-empty url was found. Otherwise this
                // follow is never sent, but the local state keeps it.
                if (FollowManager.getFollowApi() != null && !TextUtils.isEmpty(FollowManager.getFollowApi()!!.url)) {
                    FollowManager.follow(id)
                }
            }
        }
    }

    /**
     * Same flow as follow, but the API description is read from "dataBinding.unFollow.api".
     */
    fun unfollow(id: String) {

        if (getUnfollowApi() != null) {

            NetworkRequester.execute(
                ApiRequest(url = getUnfollowApi()!!.url,
                    params = mapOf("target_id" to id), method = RequestMethod.parse(getUnfollowApi()!!.method!!)), ResponseHandler(responseType = String::class.java, observer = object : Observer<String?> {
                    public override fun onStart() {
                        super.onStart()

                    }

                    public override fun onNext(result: String?) {
                        super.onNext(result)


                    }

                    public override fun onError(e: Throwable?) {
                        super.onError(e)

                    }

                    public override fun onComplete() {
                        super.onComplete()

                    }
                }), requestSource = RequestSource.Network
            )
        } else {

            val configs = FrameworkConfig.getConfigs()
            configs.get("main")?.let {
                val api = JsonUtils.getString(it, "dataBinding.unFollow.api") ?: ""
                FollowManager.setUnfollowApi(JsonUtils.fromJson<ApiBean>(api, ApiBean::class.java))
                // The method recurses only when a url was found. Otherwise the unfollow stays
                // local only.
                if (FollowManager.getUnfollowApi() != null && !TextUtils.isEmpty(FollowManager.getUnfollowApi()!!.url)) {
                    FollowManager.unfollow(id)
                }
            }
        }
    }
}
