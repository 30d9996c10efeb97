// Stands in for ARouter's runtime (com.alibaba:arouter-api): the postcard that carries a route
// path and its extras to navigation.
package com.alibaba.android.arouter.facade

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter

/** A route path with the extras handed to the opened page. */
class Postcard(path: String, group: String) : RouteMeta() {

    val extras: Bundle = Bundle()

    init {
        setPath(path)
        setGroup(group)
    }

    fun withString(key: String?, value: String?): Postcard = apply { extras.putString(key, value) }

    fun withInt(key: String?, value: Int): Postcard = apply { extras.putInt(key, value) }

    fun withLong(key: String?, value: Long): Postcard = apply { extras.putLong(key, value) }

    fun withDouble(key: String?, value: Double): Postcard = apply { extras.putDouble(key, value) }

    fun withBoolean(key: String?, value: Boolean): Postcard = apply { extras.putBoolean(key, value) }

    /** Opens the page from [context]; see [ARouter]. */
    fun navigation(context: Context): Any? = ARouter.getInstance().navigation(context, this)
}
