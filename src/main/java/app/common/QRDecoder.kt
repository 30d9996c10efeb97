package app.common

import android.graphics.Bitmap

/** Decodes the code in a bitmap for QRUtil. */
interface QRDecoder {
    /** The code's text, or null when the bitmap holds no code. */
    fun decode(bitmap: Bitmap): String?
}
