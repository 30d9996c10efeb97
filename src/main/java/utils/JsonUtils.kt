package utils

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.ToNumberPolicy

/**
 * JSON helpers over Gson: object to text and back, and reading values by a dotted path.
 */
object JsonUtils {

    /** Untyped numbers keep their written form: 3 stays 3, 1.5 stays 1.5. */
    private val gson = GsonBuilder().serializeNulls()
        .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create()

    /** Serialises [obj] to JSON text; null values stay, as in getAppConfig's {"result":null}. */
    fun toJson(obj: Any?): String = gson.toJson(obj)

    /** Parses [json] into [clazz]; null or empty text gives null. */
    fun <T> fromJson(json: String?, clazz: Class<out T>): T = gson.fromJson(json, clazz)

    /** Converts a parsed JSON tree into [clazz]. */
    fun <T> fromJsonObject(json: JsonElement, clazz: Class<out T>): T = gson.fromJson(json, clazz)

    /** The child [key] of [obj] (JSON text or any object) as a JSON tree, or null when missing. */
    fun getChild(obj: Any?, key: String): JsonElement? {
        val tree = if (obj is String) JsonParser.parseString(obj) else gson.toJsonTree(obj)
        return if (tree.isJsonObject) tree.asJsonObject.get(key) else null
    }

    /**
     * The value at a dotted [path] ("result.target_ids") of [json]: primitives as their text,
     * objects and arrays as JSON text; null when the text is not JSON or the path is missing.
     */
    fun getString(json: String?, path: String): String? {
        var node: JsonElement = try {
            JsonParser.parseString(json ?: return null)
        } catch (e: Exception) {
            return null
        }
        for (key in path.split(".")) {
            node = (node as? JsonObject)?.get(key) ?: return null
        }
        return when {
            node.isJsonNull -> null
            node.isJsonPrimitive -> node.asString
            else -> node.toString()
        }
    }
}
