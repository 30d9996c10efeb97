package common

/**
 * How ApiClient sends a request: a GET with query, a POST form, or a download to a file.
 */
enum class RequestMethod {
    GET, POST, DOWNLOAD;

    companion object {
        /** The method named [name] in any case, GET for an unknown name. */
        fun parse(name: String): RequestMethod = values().firstOrNull { it.name.equals(name, true) } ?: GET
    }
}
