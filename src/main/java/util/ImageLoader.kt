package util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads an image URL into an ImageView through Glide.
 */
object ImageLoader {
    fun display(context: Context, url: String, imageView: ImageView) {
        Glide.with(context.applicationContext).load(url).into(imageView)
    }
}
