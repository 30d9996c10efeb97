package useragent

/**
 * Keeps the system web view's user agent, read once at start.
 */
object UserAgentStore {
    @Volatile
    private var userAgent: String? = null

    fun setUserAgent(value: String?) {
        userAgent = value
    }

    fun getUserAgent(): String? = userAgent
}
