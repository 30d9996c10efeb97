package picker

import android.app.Activity
import com.luck.picture.lib.basic.PictureSelectionCameraModel
import com.luck.picture.lib.basic.PictureSelector

/**
 * Opens the media picker (PictureSelector) for an activity: gallery or camera.
 */
object MediaPicker {
    fun create(activity: Activity): PictureSelector = PictureSelector.create(activity)
}

/** Shoots with the front camera when [front] is true, else with the back one. */
fun PictureSelectionCameraModel.useFrontCamera(front: Boolean): PictureSelectionCameraModel =
    isCameraAroundState(front)
