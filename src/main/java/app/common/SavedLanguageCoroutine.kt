package app.common

import storage.SpUtils

/** Reads the saved language setting, falling back to [languageCode]. */
suspend fun savedLanguageCoroutine(languageCode: String): String {
    // languageCode is passed as the default value for this key.
    return SpUtils.getString("flutter.hmas_savedCurrentLanguage", languageCode)
}
