/*
 * Copies the bitmap's pixels into a ZXing luminance source and decodes it once with the
 * multi-format reader, returning the barcode's text or null.
 */
package scanner

import android.graphics.Bitmap
import app.common.QRDecoder
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/** QRUtil's decoder: reads QR and other codes from a bitmap with ZXing. */
object DefaultDecoder : QRDecoder {

    override fun decode(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            // TRY_HARDER spends more time searching, and any ReaderException, such as no code
            // being found, yields null instead of throwing.
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }
}
