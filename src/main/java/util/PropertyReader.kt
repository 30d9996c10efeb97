package util

/**
 * Reads Android system properties (android.os.SystemProperties, a hidden API reached by
 * reflection), falling back to the JVM's system properties.
 */
object PropertyReader {

    /** The value of the property [key], or [default] when it is unset or empty. */
    fun getProperty(key: String, default: String): String {
        val value = try {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as String?
        } catch (e: Exception) {
            System.getProperty(key)
        }
        return if (value.isNullOrEmpty()) default else value
    }
}
