package render

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbefen.android.lib_architecture.model.ImageRenderModel
import com.zenbefen.android.lib_hogeview.model.RenderBeanItem
import org.json.JSONObject
import player.ExtendedVideoPlayer
import player.PlayBean
import router.Router

/**
 * Makes the native views that a web page marks (getHMASMarkInfo): an image that opens the photo
 * browser on click, or a video player in a container. A view made before for the same item is
 * handed back, so the caller updates it in place.
 */
object RenderViewFactory {
    private const val TAG_PREFIX = "hmasRender:"

    fun createView(
        hogeWebView: HogeWebView,
        item: RenderBeanItem,
        arguments: JSONObject,
        imageRenderIndex: Int,
        imageRenderListJson: String,
        width: Int,
        height: Int
    ): View? {
        val tag = TAG_PREFIX + item.name
        val existing = hogeWebView.findViewWithTag<View>(tag)
        if (existing != null) {
            return existing
        }
        val context = hogeWebView.context
        val view: View = when (item.type) {
            "image" -> {
                val images = Gson().fromJson<List<ImageRenderModel?>>(
                    imageRenderListJson,
                    object : TypeToken<List<ImageRenderModel?>>() {}.type
                )
                val imageView = ImageView(context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(context).load(images.getOrNull(imageRenderIndex)?.url).override(width, height).into(imageView)
                imageView.setOnClickListener {
                    Router.open("hmas://tuji/f_photo_browser?index=$imageRenderIndex&images=$imageRenderListJson", context)
                }
                imageView
            }
            "video" -> {
                val args = Gson().fromJson<Map<String, Any>>(
                    arguments.getJSONObject(item.name ?: "").toString(),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
                val player = ExtendedVideoPlayer(context)
                player.setPlayBean(PlayBean.fromArgs(args))
                // The player sits in its own container, which the player sizes when it comes back
                // from fullscreen.
                FrameLayout(context).apply { addView(player) }
            }
            else -> return null
        }
        view.tag = tag
        return view
    }
}
