/*
 * Screen listing saved scan records from ScanRecordRepository in a RecyclerView. One list from
 * getAll is given to the adapter and also captured by the delete and clear handlers, which change
 * it in place and notify the adapter while the repository is updated separately. Tapping a record
 * either closes this page when it holds the scanner's route or runs it through SchemeHandler,
 * showing ScanErrorDialog when it is not handled.
 */
package com.zenbefen.android.comp_scan

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.ScanRecordAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_room.entity.ScanRecordInfo
import databinding.ActivityScanRecordsBinding
import dialog.ConfirmDialog
import repository.ScanRecordRepository
import scanner.ScanErrorDialog
import scheme.SchemeHandler
import activity.AppActivityManager
import utils.ScreenUtils
import utils.ToastUtils
import viewmodel.ScanRecordsViewModel

@Route(path = "/scan/records")
class HogeScanRecordsActivity : BaseMvvmActivity<ActivityScanRecordsBinding, ScanRecordsViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_scan_records

    override fun getViewModelClass(): Class<ScanRecordsViewModel> = ScanRecordsViewModel::class.java

    override fun initView() {
        val layoutParams = binding.titleBar.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = ScreenUtils.statusBarHeight()

        val adapter = ScanRecordAdapter()
        binding.recordList.setAdapter(adapter)
        binding.recordList.setLayoutManager(LinearLayoutManager(this))

        val list = ScanRecordRepository.getAll()
        adapter.setData(list)
        // The empty view is hidden only when records exist; a null or empty list leaves it as the
        // layout set it.
        if (!list.isNullOrEmpty()) {
            binding.emptyView.visibility = View.GONE
        }


        // A record equal to the scanner route, with slashes or as "scanScanStyle1" after replace
        // removes them, just finishes this page instead of opening the scanner again.
        adapter.setOnItemClickListener { _, item, _ ->
            if (item.content == "/scan/ScanStyle1" ||
                item.content == "/scan/ScanStyle1".replace("/", "")) {
                finish()
                return@setOnItemClickListener
            }

            // Scheme handling here gets this activity as context; an unhandled text shows the
            // error dialog without a retry action.
            if (!SchemeHandler.handleScheme(item.content, this)) {
                ScanErrorDialog.show(AppActivityManager.instance().currentActivity(), content = item.content)
            }
        }

        // The repository row is deleted by id, then the same item leaves the list passed to
        // setData before notifyItemRemoved(position); the empty view returns when the last record
        // goes.
        adapter.setOnItemDeleteListener { recordAdapter, item, position ->
            ScanRecordRepository.delete(item.id)
            list?.remove(item)
            if (list != null && list.isEmpty()) {
                binding.emptyView.visibility = View.VISIBLE
            }
            recordAdapter.notifyItemRemoved(position)
        }

        with(binding) {
            backButton.setOnClickListener(this@HogeScanRecordsActivity::onBackClick)
            // The clear handler captures the same list, so clearing empties what was passed to the
            // adapter.
            clearButton.setOnClickListener { onClearAllClick(list, it) }
        }
    }


    fun onBackClick(v: View?) {
        onBackPressed()
    }

    private fun onClearAllClick(list: MutableList<ScanRecordInfo>?, v: View?) {
        showConfirmDialog(
            this@HogeScanRecordsActivity,
            onConfirm = {
                ScanRecordRepository.clearAll {
                    // Runs in the repository's completion callback, whose String argument is shown
                    // as a toast; removeAll with the list itself empties it.
                    list?.removeAll(list)
                    binding.recordList.adapter?.notifyDataSetChanged()
                    binding.emptyView.visibility = View.VISIBLE
                    ToastUtils.show(it, Gravity.CENTER)
                }
            })
    }

    /**
     * Builds a two-button dialog; both buttons dismiss it, and only the positive one then calls
     * onConfirm.
     */
    fun showConfirmDialog(
        activity: Activity,
        message: String = "确认删除？",
        positiveText: String = "确认",
        negativeText: String = "取消",
        onConfirm: () -> Unit
    ) {
        ConfirmDialog.Builder(activity)
            .setTitle(message)
            .setPositiveButton(
                positiveText
            ) { dialog, which ->
                dialog.dismiss()
                onConfirm.invoke()
            }.setNegativeButton(negativeText) { dialog, which -> dialog.dismiss() }
            .create().show()
    }
}
