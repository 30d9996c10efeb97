package app.common

import storage.PreferenceStore

/** Reads the saved language setting, falling back to [languageCode]. */
suspend fun savedLanguageCoroutine(languageCode: String): String {
    // languageCode is passed as the default value for this key.
    return PreferenceStore.read("hmas_savedCurrentLanguage", String::class.java, languageCode)
}
