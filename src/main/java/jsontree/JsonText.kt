package jsontree

import com.google.gson.JsonElement

/** The node's value as text: a primitive's own text, "" for null, JSON text otherwise. */
fun JsonElement.asText(): String = when {
    isJsonNull -> ""
    isJsonPrimitive -> asString
    else -> toString()
}
