package databinding

import android.view.View
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.zenbefen.android.comp_scan.R

/** Binding of activity_scan_records: the title bar with its buttons, the list and its empty view. */
class ActivityScanRecordsBinding(root: View) : ViewDataBinding(root) {
    val titleBar: View = ViewCompat.requireViewById(root, R.id.title_bar)
    val backButton: View = ViewCompat.requireViewById(root, R.id.back_button)
    val clearButton: View = ViewCompat.requireViewById(root, R.id.clear_button)
    val recordList: RecyclerView = ViewCompat.requireViewById(root, R.id.record_list)
    val emptyView: View = ViewCompat.requireViewById(root, R.id.empty_view)
}
