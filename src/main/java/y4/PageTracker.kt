package y4

import com.alibaba.android.arouter.facade.Postcard
import logging.AppLog

/**
 * Keeps the local pages the router opened (path and extra keys), newest last, up to [MAX_PAGES].
 */
object PageTracker {

    private const val MAX_PAGES = 50

    val pages = ArrayList<String>()

    fun track(postcard: Postcard) {
        val page = "${postcard.path} ${postcard.extras.keySet().sorted()}"
        AppLog.debugTagged("PageTracker", page)
        pages.add(page)
        if (pages.size > MAX_PAGES) pages.removeAt(0)
    }
}
