package privacy

import com.zenbefen.android.lib_architecture.framework.AppFramework
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_base.base.BaseInitializer

/**
 * Holds the initializers that need the user's privacy consent and runs them, in registration
 * order, once privacy is agreed (at once when it already is).
 */
object PrivacyHub {
    private val pending = mutableListOf<BaseInitializer>()

    init {
        AppFramework.privacyAgreedObservable().observe { agreed ->
            if (agreed == true) runPending()
        }
    }

    fun register(initializer: BaseInitializer) {
        pending.add(initializer)
        if (AppFramework.isAgreed()) runPending()
    }

    private fun runPending() {
        while (pending.isNotEmpty()) {
            pending.removeAt(0).initializeInternal(BaseApplication.instance)
        }
    }
}
