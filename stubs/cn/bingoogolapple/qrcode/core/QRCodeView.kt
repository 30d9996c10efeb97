// Stands in for BGA QRCode's scanner view (cn.bingoogolapple.qrcode.core.QRCodeView with its ZXing
// subclass): a camera device. The camera's preview frames come in through onPreviewFrame; frames
// and pictures are decoded with ZXing core and the results reported through the Delegate.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.io.File

/** Camera preview with live code spotting; pictures can be decoded too. */
open class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    /** Receives the scanner's results and camera events. */
    interface Delegate {
        /** A decoded code; null when a picture given to decodeQRCode holds none. */
        fun onScanQRCodeSuccess(result: String?)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }

    val scanBoxView = ScanBoxView(context)
    private var delegate: Delegate? = null
    private var cameraOpen = false
    private var spotAble = false
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        addView(scanBoxView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /** Opens the camera; a device without one reports onScanQRCodeOpenCameraError. */
    fun startCamera() {
        if (cameraOpen) return
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            delegate?.onScanQRCodeOpenCameraError()
            return
        }
        cameraOpen = true
    }

    /** Stops spotting, hides the box and closes the camera. */
    fun stopCamera() {
        stopSpot()
        scanBoxView.visibility = GONE
        cameraOpen = false
    }

    /** Opens the camera if needed and decodes the frames it delivers. */
    fun startSpot() {
        spotAble = true
        startCamera()
    }

    fun stopSpot() {
        spotAble = false
    }

    fun startSpotAndShowRect() {
        startSpot()
        scanBoxView.visibility = VISIBLE
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    /**
     * One preview frame from the camera. While spotting, the frame's brightness is reported, and
     * a code found in it stops spotting and is reported.
     */
    fun onPreviewFrame(frame: Bitmap) {
        if (!cameraOpen || !spotAble) return
        delegate?.onCameraAmbientBrightnessChanged(averageBrightness(frame) < DARK_BRIGHTNESS)
        val result = decode(frame)
        if (!result.isNullOrEmpty()) {
            spotAble = false
            delegate?.onScanQRCodeSuccess(result)
        }
    }

    /**
     * Decodes the picture at [picturePath] off the main thread; the result is reported, null when
     * the picture can't be read or holds no code.
     */
    fun decodeQRCode(picturePath: String?) {
        Thread {
            val result = runCatching {
                val bytes = File(picturePath!!).readBytes()
                decode(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
            }.getOrNull()
            mainHandler.post { delegate?.onScanQRCodeSuccess(result) }
        }.start()
    }

    private fun pixels(bitmap: Bitmap): IntArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels
    }

    private fun decode(bitmap: Bitmap): String? {
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels(bitmap))
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }

    private fun averageBrightness(bitmap: Bitmap): Int {
        val pixels = pixels(bitmap)
        if (pixels.isEmpty()) return 0
        return (pixels.sumOf { (Color.red(it) * 299 + Color.green(it) * 587 + Color.blue(it) * 114) / 1000L } / pixels.size).toInt()
    }

    companion object {
        /** Frames darker than this average brightness (0-255) count as a dark environment. */
        private const val DARK_BRIGHTNESS = 60
    }
}
