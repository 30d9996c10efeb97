package mime

import com.luck.picture.lib.config.SelectMimeType

/**
 * The media kinds that the picker is opened for (PictureSelector's SelectMimeType values).
 */
object MimeTypes {

    fun image(): Int = SelectMimeType.ofImage()

    fun video(): Int = SelectMimeType.ofVideo()
}
