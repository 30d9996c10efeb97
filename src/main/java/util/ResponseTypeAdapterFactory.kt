package util

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Gson factory for the app's response models: where the server sends a string or an array (such
 * as "" or [] for "no data") in place of an object, the object reads as null.
 */
class ResponseTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        if (raw.isPrimitive || raw.isArray || raw.isEnum || raw.isInterface ||
            listOf("java.", "javax.", "kotlin.", "android.", "com.google.gson.").any { raw.name.startsWith(it) }
        ) {
            return null
        }
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                delegate.write(out, value)
            }

            override fun read(reader: JsonReader): T? {
                return when (reader.peek()) {
                    JsonToken.STRING, JsonToken.BEGIN_ARRAY -> {
                        reader.skipValue()
                        null
                    }
                    else -> delegate.read(reader)
                }
            }
        }
    }
}
