package qa

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.zenbefen.android.lib_architecture.model.ShareModel

/**
 * Shares a [ShareModel] as text and link: to the target app's package when it is installed,
 * through the system chooser otherwise, or onto the clipboard for [NewsShareType.CopyLink].
 */
object ShareManager {

    /** The target that a model without its own shareType goes to. */
    var shareType: NewsShareType = NewsShareType.System
        private set

    fun setShareType(value: String?) {
        shareType = NewsShareType.fromValue(value)
    }

    private const val REQUEST_SHARE = 0x5a3e

    /** The callbacks of the share whose screen is open, answered by [onActivityResult]. */
    private var pending: Pair<() -> Unit, (Throwable) -> Unit>? = null

    /**
     * Shares [model]; [onSuccess] when the share screen comes back with RESULT_OK (a copied link
     * at once), [onFail] with the error or the cancellation.
     */
    fun share(activity: Activity, model: ShareModel, onSuccess: () -> Unit, onFail: (Throwable) -> Unit) {
        try {
            pending = Pair(onSuccess, onFail)
            if (send(activity, model)) return
        } catch (t: Throwable) {
            pending = null
            onFail(t)
            return
        }
        pending = null
        onSuccess()
    }

    /** The share screen's answer, handed on by the container activity. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_SHARE) return
        val callbacks = pending ?: return
        pending = null
        if (resultCode == Activity.RESULT_OK) {
            callbacks.first()
        } else {
            callbacks.second(IllegalStateException("share canceled by ${activity.javaClass.simpleName}"))
        }
    }

    /** Shares [model] and reports whether the share screen opened. */
    fun share(activity: Activity, model: ShareModel, onResult: (Boolean) -> Unit) {
        share(activity, model, { onResult(true) }, { onResult(false) })
    }

    /** Opens the share screen for [model]; false when nothing waits for an answer (copied link). */
    private fun send(activity: Activity, model: ShareModel): Boolean {
        val type = model.shareType ?: shareType
        val text = listOfNotNull(model.title, model.description, model.shareUrl)
            .filter { it.isNotEmpty() }.joinToString("\n")
        if (type == NewsShareType.CopyLink) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(model.title ?: "", model.shareUrl ?: text))
            return false
        }
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, model.title ?: "")
            .putExtra(Intent.EXTRA_TEXT, text)
        val pkg = type.packageName
        if (pkg != null && activity.packageManager.getLaunchIntentForPackage(pkg) != null) {
            activity.startActivityForResult(intent.setPackage(pkg), REQUEST_SHARE)
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, model.title ?: ""), REQUEST_SHARE)
        }
        return true
    }
}
