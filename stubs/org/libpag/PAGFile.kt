// Stand-in for libpag's org.libpag.PAGFile (the PAG renderer is not served here).
package org.libpag

import java.io.File

/** A PAG animation file; the stand-in keeps its path. */
class PAGFile private constructor(val path: String) {
    companion object {
        /** Null when the file cannot be read, as libpag answers. */
        @JvmStatic
        fun Load(path: String): PAGFile? {
            val file = File(path)
            return if (file.isFile && file.canRead()) PAGFile(path) else null
        }
    }
}
