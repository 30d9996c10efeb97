package hooservice

import com.zenbefen.android.lib_architecture.framework.HooAidlInterface

/**
 * Holds the bound mini-program service; [enable] is true while calls are answered in this
 * process directly, and is cleared once the service is bound for them.
 */
object ServiceHolder {
    @Volatile
    var enable = true

    @Volatile
    var service: HooAidlInterface? = null
}
