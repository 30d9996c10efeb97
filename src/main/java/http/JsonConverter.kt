package http

import utils.JsonUtils
import vc.Transformer

/**
 * Converter to [type]: a String result or a value already of that type stays as it is; other
 * text is parsed as JSON.
 */
class JsonConverter<R>(private val type: Class<*>) : Transformer<Any, R>() {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t: Any): R {
        if (type.isInstance(t)) return t as R
        return JsonUtils.fromJson(t.toString(), type) as R
    }
}
