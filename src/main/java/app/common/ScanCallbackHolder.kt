package app.common

/**
 * Holds the callback of a caller waiting for the scan page's result. The caller sets it before
 * opening the page and clears it when it no longer waits; the page invokes it with the decoded
 * text, or "" when the scan is cancelled or refused.
 */
object ScanCallbackHolder {
    private var callback: ((String) -> Unit)? = null

    fun getCallback(): ((String) -> Unit)? = callback

    fun setCallback(callback: ((String) -> Unit)?) {
        this.callback = callback
    }
}
