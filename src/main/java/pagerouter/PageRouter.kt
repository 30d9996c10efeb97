package pagerouter

import com.alibaba.android.arouter.launcher.ARouter

/**
 * Access to ARouter, which opens the pages declared with `@Route`.
 */
object PageRouter {
    fun getInstance(): ARouter = ARouter.getInstance()
}
