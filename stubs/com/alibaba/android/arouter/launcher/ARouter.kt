// Stands in for ARouter's runtime (com.alibaba:arouter-api): its route table needs a Gradle plugin
// or a dex scan that can't run here, so paths are resolved to the manifest's activities by their
// @Route annotation (see LogisticsCenter).
package com.alibaba.android.arouter.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard

/** Builds postcards for route paths and opens the activity that declares the path. */
class ARouter private constructor() {

    /** A postcard for [path], which must start with "/"; its group is the path's first segment. */
    fun build(path: String): Postcard {
        require(path.startsWith("/")) { "ARouter::Extract the default group failed, the path must be start with '/'!" }
        val group = path.substring(1).substringBefore("/")
        require(group.isNotEmpty()) { "ARouter::Extract the default group failed! There's nothing between 2 '/'!" }
        return Postcard(path, group)
    }

    /**
     * Opens the postcard's activity with its extras. A path that no activity declares is logged
     * and nothing opens, as ARouter does. Activities are the only route type here, so the result
     * is always null.
     */
    internal fun navigation(context: Context, postcard: Postcard): Any? {
        if (!LogisticsCenter.completion(postcard, context)) {
            Log.w(TAG, "There is no route match the path [${postcard.path}], in group [${postcard.group}]")
            return null
        }
        val intent = Intent(context, postcard.destination).putExtras(postcard.extras)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return null
    }

    companion object {
        private const val TAG = "ARouter"
        private val instance = ARouter()

        @JvmStatic
        fun getInstance(): ARouter = instance
    }
}
