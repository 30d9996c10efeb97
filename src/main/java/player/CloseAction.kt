package player

/**
 * Codes are the strings "0" to "2", compared exactly by fromCode.
 */
enum class CloseAction(val code: String) {
    HIDDEN("0"),
    BACK("1"),
    CLOSE("2");

    companion object Lookup {
        /**
         * Find enum value by code. If not exist you will get NoSuchElementException.
         */
        fun fromCode(findValue: String): CloseAction = values().first { it.code == findValue }
    }
}
