package zc

import org.json.JSONArray
import org.json.JSONObject
import storage.SpUtils
import wc.ApiRequest

/**
 * Lists of entries (an id with its state) kept in the preferences, each under its own key.
 */
object LocalStore {

    private fun read(key: String): JSONArray = JSONArray(SpUtils.getString(key).ifEmpty { "[]" })

    private fun ids(key: String): List<String> {
        val array = read(key)
        return (0 until array.length()).map { array.getJSONObject(it).getString("id") }
    }

    /** The ids in the list under [key]. */
    @Synchronized
    fun getStringArray(key: String): Array<String> = ids(key).toTypedArray()

    @Synchronized
    fun contains(id: String, key: String): Boolean = ids(key).contains(id)

    /** Adds the entry (its url is the id) to the list, replacing an entry with the same id. */
    @Synchronized
    fun addEntry(entry: ApiRequest, key: String) {
        removeId(entry.url, key)
        val array = read(key)
        array.put(JSONObject().put("id", entry.url).put("status", entry.status))
        SpUtils.putString(key, array.toString())
    }

    @Synchronized
    fun removeId(id: String, key: String) {
        val array = read(key)
        val kept = JSONArray()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            if (item.getString("id") != id) kept.put(item)
        }
        SpUtils.putString(key, kept.toString())
    }
}
