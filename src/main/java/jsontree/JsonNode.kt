package jsontree

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * A JSON object node of the app config (Gson's tree), e.g. the "api" and "fontList" sections.
 */
typealias JsonNode = JsonObject

/** The node's value as text: a primitive's own text, "" for null, JSON text otherwise. */
fun JsonElement.asText(): String = when {
    isJsonNull -> ""
    isJsonPrimitive -> asString
    else -> toString()
}
