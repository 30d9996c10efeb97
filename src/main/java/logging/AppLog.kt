/*
 * Wraps android.util.Log so that every debug, error and info call writes only when a flag, read
 * once from PropertyReader, is true. Tagged calls log under the fixed prefix joined with the
 * caller's tag, and the short aliases d, log and the two-argument forms only forward to the tagged
 * or untagged methods.
 */
package logging

import util.PropertyReader

class AppLog {

    companion object Logger {

        /**
         * Read once when the companion is first loaded. toBoolean gives true only for "true" in
         * any letter case, so a missing key falls back to "false" and silences all output.
         * Changing the property later has no effect.
         */
        private val debugEnabled: Boolean = readDebugFlag()

        private val tagPrefix: String = "AppLog-"

        val TAG: String
            get() = tagPrefix

        private fun readDebugFlag(): Boolean {
            return PropertyReader
                .getProperty("log.tag.hoge", "false")
                .toBoolean()
        }

        fun debug(message: String) {
            if (debugEnabled) android.util.Log.d(TAG, message)
        }

        fun debugTagged(tag: String, message: String) {
            // The tag is appended to the prefix, so tag "Net" logs under "AppLog-Net".
            if (debugEnabled) android.util.Log.d(TAG + tag, message)
        }

        fun debugWithThrowable(tag: String, e: Throwable) {
            if (debugEnabled) android.util.Log.d(TAG + tag, e.message, e)
        }

        fun error(message: String) {
            // Errors are dropped too unless the flag is on.
            if (debugEnabled) android.util.Log.e(TAG, message)
        }

        fun errorTagged(tag: String, message: String) {
            if (debugEnabled) android.util.Log.e(TAG + tag, message)
        }

        fun errorWithThrowable(tag: String, e: Throwable) {
            if (debugEnabled) android.util.Log.e(TAG + tag, e.message, e)
        }

        fun errorThrowable(e: Throwable) {
            if (debugEnabled) android.util.Log.e(TAG, e.message, e)
        }

        fun info(message: String) {
            if (debugEnabled) android.util.Log.i(TAG, message)
        }

        fun infoTagged(tag: String, message: String) {
            if (debugEnabled) android.util.Log.i(TAG + tag, message)
        }

        fun d(tag: String, message: String) = debugTagged(tag, message)

        fun debug(tag: String, message: String) = debugTagged(tag, message)

        fun error(tag: String, message: String) = errorTagged(tag, message)

        fun info(tag: String, message: String) = infoTagged(tag, message)

        fun log(message: String) = debug(message)

        fun log(tag: String, message: String) = debugTagged(tag, message)

        fun infoWithThrowable(tag: String, e: Throwable) {
            if (debugEnabled) android.util.Log.i(TAG + tag, e.message, e)
        }
    }
}
