/*
 * Binds a caller-owned, nullable list of ScanRecordInfo to item_scan_record rows, each showing the
 * record's content and formatted time. Row and delete-button clicks are wired once per holder in
 * onCreateViewHolder. They go through dispatch, which finds the record by the holder's adapter
 * position at click time, so a recycled or moved row reports the record it shows now. setData
 * refreshes every row, but later edits to the same list need the caller's own notify calls.
 */
package adapter

import app.common.TimeFormatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenbefen.android.comp_scan.R
import com.zenbefen.android.lib_room.entity.ScanRecordInfo

/**
 * Lists scan records: the content, the time, and a delete button. The adapter shows the list it
 * is given, so whoever changes that list notifies the adapter.
 */
class ScanRecordAdapter : RecyclerView.Adapter<ScanRecordAdapter.Holder>() {
    /**
     * Null until setData, and getItemCount reports 0 while it is null, so no row is bound.
     */
    private var data: MutableList<ScanRecordInfo>? = null
    private var onItemClick: ((ScanRecordAdapter, ScanRecordInfo, Int) -> Unit)? = null
    private var onItemDelete: ((ScanRecordAdapter, ScanRecordInfo, Int) -> Unit)? = null

    fun setData(list: MutableList<ScanRecordInfo>?) {
        data = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (ScanRecordAdapter, ScanRecordInfo, Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnItemDeleteListener(listener: (ScanRecordAdapter, ScanRecordInfo, Int) -> Unit) {
        onItemDelete = listener
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_scan_record, parent, false)
        val holder = Holder(view)
        view.setOnClickListener { dispatch(holder, onItemClick) }
        holder.deleteButton.setOnClickListener { dispatch(holder, onItemDelete) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data?.get(position) ?: return
        holder.content.text = item.content
        holder.time.text = TimeFormatter.formatTimestamp(item.time)
    }

    /**
     * bindingAdapterPosition is NO_POSITION (-1) while a row is being removed or is not yet bound.
     * getOrNull turns that, or an index past the list's end, into a silent no-op instead of an
     * exception.
     */
    private fun dispatch(holder: Holder, listener: ((ScanRecordAdapter, ScanRecordInfo, Int) -> Unit)?) {
        val position = holder.bindingAdapterPosition
        val item = data?.getOrNull(position) ?: return
        listener?.invoke(this, item, position)
    }

    /** The views of one record row. */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val content: TextView = ViewCompat.requireViewById(view, R.id.record_content)
        val time: TextView = ViewCompat.requireViewById(view, R.id.record_time)
        val deleteButton: View = ViewCompat.requireViewById(view, R.id.record_delete)
    }
}
