package databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.model.VersionResult

/**
 * Binding of dialog_version_update: the close and download buttons and the offered version's texts.
 */
class DialogVersionUpdateBinding(root: View) : ViewDataBinding(root) {
    val close: View = root.findViewById<View>(R.id.close)!!
    val download: View = root.findViewById<View>(R.id.download)!!
    private val title: TextView = root.findViewById<TextView>(R.id.version_title)!!
    private val content: TextView = root.findViewById<TextView>(R.id.version_content)!!

    /** Shows [result]'s version name after the title and its description below. */
    fun setVersionResult(result: VersionResult?) {
        val name = result?.version_name
        if (!name.isNullOrEmpty()) title.text = "${title.text} $name"
        content.text = result?.content ?: ""
    }
}
