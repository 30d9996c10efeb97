// Stands in for ARouter's runtime (com.alibaba:arouter-api): instead of the generated route table,
// the app's activities are read from the PackageManager and their @Route paths from their class
// files (the annotation is CLASS-retained, so reflection can't see it).
package com.alibaba.android.arouter.core

import android.content.Context
import android.content.pm.PackageManager
import com.alibaba.android.arouter.facade.Postcard
import java.io.DataInputStream

/** Fills a postcard's destination from the route table built from the manifest's activities. */
internal object LogisticsCenter {
    private const val ROUTE_DESCRIPTOR = "Lcom/alibaba/android/arouter/facade/annotation/Route;"

    private var routes: Map<String, Class<*>>? = null

    /** Sets the destination of [postcard]; false when no activity declares its path. */
    @Synchronized
    fun completion(postcard: Postcard, context: Context): Boolean {
        val table = routes ?: loadRoutes(context).also { routes = it }
        val destination = table[postcard.path] ?: return false
        postcard.setDestination(destination)
        return true
    }

    private fun loadRoutes(context: Context): Map<String, Class<*>> {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        val table = HashMap<String, Class<*>>()
        for (activity in info.activities.orEmpty()) {
            val clazz = try {
                Class.forName(activity.name, false, context.classLoader)
            } catch (e: ClassNotFoundException) {
                continue
            }
            routePath(clazz)?.let { table[it] = clazz }
        }
        return table
    }

    /** The path of the class's @Route annotation, read from its class file. */
    private fun routePath(clazz: Class<*>): String? {
        val stream = clazz.classLoader?.getResourceAsStream(clazz.name.replace('.', '/') + ".class") ?: return null
        DataInputStream(stream.buffered()).use { input ->
            input.skipBytes(8) // magic and version
            val count = input.readUnsignedShort()
            val utf8 = arrayOfNulls<String>(count)
            var i = 1
            while (i < count) {
                when (input.readUnsignedByte()) {
                    1 -> utf8[i] = input.readUTF()
                    3, 4, 9, 10, 11, 12, 17, 18 -> input.skipBytes(4)
                    5, 6 -> { input.skipBytes(8); i++ } // long and double take two entries
                    7, 8, 16, 19, 20 -> input.skipBytes(2)
                    15 -> input.skipBytes(3)
                    else -> return null
                }
                i++
            }
            input.skipBytes(6) // access flags, this and super class
            input.skipBytes(2 * input.readUnsignedShort()) // interfaces
            repeat(2) { // fields, then methods
                repeat(input.readUnsignedShort()) {
                    input.skipBytes(6)
                    skipAttributes(input)
                }
            }
            repeat(input.readUnsignedShort()) {
                val name = utf8[input.readUnsignedShort()]
                val length = input.readInt()
                if (name == "RuntimeInvisibleAnnotations" || name == "RuntimeVisibleAnnotations") {
                    repeat(input.readUnsignedShort()) {
                        val type = utf8[input.readUnsignedShort()]
                        repeat(input.readUnsignedShort()) {
                            val element = utf8[input.readUnsignedShort()]
                            if (type == ROUTE_DESCRIPTOR && element == "path") {
                                input.skipBytes(1) // the 's' tag of a string value
                                return utf8[input.readUnsignedShort()]
                            }
                            skipElementValue(input)
                        }
                    }
                } else {
                    input.skipBytes(length)
                }
            }
        }
        return null
    }

    private fun skipAttributes(input: DataInputStream) {
        repeat(input.readUnsignedShort()) {
            input.skipBytes(2)
            input.skipBytes(input.readInt())
        }
    }

    private fun skipElementValue(input: DataInputStream) {
        when (input.readUnsignedByte().toChar()) {
            'e' -> input.skipBytes(4)
            '@' -> {
                input.skipBytes(2)
                repeat(input.readUnsignedShort()) {
                    input.skipBytes(2)
                    skipElementValue(input)
                }
            }
            '[' -> repeat(input.readUnsignedShort()) { skipElementValue(input) }
            else -> input.skipBytes(2)
        }
    }
}
