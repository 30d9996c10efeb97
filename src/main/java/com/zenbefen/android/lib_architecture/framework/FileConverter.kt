package com.zenbefen.android.lib_architecture.framework

import okhttp3.ResponseBody
import vc.Transformer
import java.io.File

/**
 * Writes a downloaded response body to the file [name] in the folder [path] (made when missing)
 * and gives that file.
 */
class FileConverter(private val path: String, private val name: String) : Transformer<Any, File>() {
    override fun apply(t: Any): File {
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, name)
        (t as ResponseBody).byteStream().use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        return file
    }
}
