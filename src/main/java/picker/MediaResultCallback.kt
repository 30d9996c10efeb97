package picker

import com.luck.picture.lib.interfaces.OnResultCallbackListener

/**
 * The picker's result listener (PictureSelector's): the picked media, or a cancel.
 */
typealias MediaResultCallback<T> = OnResultCallbackListener<T>
