package app.common

import androidx.core.os.ConfigurationCompat
import com.blankj.utilcode.util.Utils
import java.util.Locale

/** Switches the app's resources to a locale. */
object LocaleManager {

    /**
     * Applies [locale] to the app's resources, and as the JVM default when [asDefault]. [onChanged]
     * gets whether the app's language was different before.
     */
    @Suppress("DEPRECATION")
    fun setLocale(locale: Locale, asDefault: Boolean, onChanged: (Boolean) -> Unit) {
        if (asDefault) {
            Locale.setDefault(locale)
        }
        val resources = Utils.getApp().resources
        val config = resources.configuration
        val changed = ConfigurationCompat.getLocales(config)[0] != locale
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
        onChanged(changed)
    }
}
