/*
 * Camera QR scanning screen that drives zxingview as its QRCodeView.Delegate, asks for camera
 * permission from initView and can also decode one image picked from the gallery. Every decoded
 * text enters onScanQRCodeSuccess, which ignores it while isScanEnabled is false, saves a
 * ScanRecordInfo and calls handleScanResult. handleScanResult hands the text to
 * ScanCallbackHolder's callback if one is set, otherwise to SchemeHandler, and then stops the
 * camera and finishes. pauseScanning clears the flag and stops spotting before the gallery or
 * records page opens, and onResume sets the flag and restarts spotting.
 */
package com.zenbefen.android.comp_scan

import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import app.common.ScanCallbackHolder
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_room.entity.ScanRecordInfo
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import databinding.CaptureScanLayoutBinding
import logging.AppLog
import permission.AppSettingsIntent
import permission.PermissionSettings
import repository.ScanRecordRepository
import scanner.ScanErrorDialog
import scheme.SchemeHandler
import selector.SelectorImageEngine
import activity.AppActivityManager
import utils.ScreenUtils
import utils.ToastUtils
import viewmodel.ScanViewModel

@Route(path = "/scan/ScanStyle1")
class HogeCaptureActivity : BaseMvvmActivity<CaptureScanLayoutBinding, ScanViewModel>(),
    QRCodeView.Delegate {

    /**
     * 扫描是否已开启（用于控制扫描回调是否处理）
     */
    private var isScanEnabled = true
    override fun getLayoutId(): Int {
        return R.layout.capture_scan_layout
    }

    override fun getViewModelClass(): Class<ScanViewModel> {
        return ScanViewModel::class.java
    }


    override fun initView() {
        // The back button's existing margin params get a top margin equal to the status bar
        // height, pushing it below the status bar.
        val layoutParams = binding.backButton.getLayoutParams() as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = ScreenUtils.statusBarHeight()
        // The delegate is set before requestCameraPermission can call startSpotAndShowRect, so the
        // first result already reaches onScanQRCodeSuccess.
        binding.zxingview.setDelegate(this)
        requestCameraPermission()
        with(binding) {
            backButton.setOnClickListener(this@HogeCaptureActivity::onBackClick)
            albumButton.setOnClickListener(this@HogeCaptureActivity::onPickImageClick)
            recordsButton.setOnClickListener(this@HogeCaptureActivity::openRecordsPage)
        }

        ScanRecordRepository.refresh()
    }

    fun onBackClick(v: View?) {
        onBackPressed()
    }

    fun onPickImageClick(v: View?) {
        checkStoragePermissionAndPick()
    }

    /**
     * Spotting stops before the records page opens so no code is handled behind it; onResume turns
     * it back on.
     */
    private fun openRecordsPage(v: View?) {
        pauseScanning()
        ARouter.getInstance().build("/scan/records").navigation(this)
    }


    /** 检查存储权限并打开相册选图 */
    private fun checkStoragePermissionAndPick() {
        // The check and request use the current activity from AppActivityManager; on denial
        // nothing happens and scanning is left as it was.
        if (!PermissionSettings.hasPermissions(
                AppActivityManager.instance().currentActivity(),
                PermissionSettings.storagePermissions()
            )
        ) {
            AppSettingsIntent.requestWithRationale(
                AppActivityManager.instance().currentActivity(),
                PermissionSettings.storagePermissions(), object : AppSettingsIntent.Callback {
                    override fun onGranted() {
                        pickImageForScan()
                    }

                    override fun onDenied() {
                    }

                }
            )
        } else {
            pickImageForScan()
        }
    }

    /**
     * Spotting is paused before the gallery opens; the decoded image comes back through
     * onScanQRCodeSuccess, which only handles it once isScanEnabled is true again.
     */
    private fun pickImageForScan() {
        pauseScanning()
        PictureSelector.create(this@HogeCaptureActivity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(SelectorImageEngine.create())
            .setMaxSelectNum(1)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {
                    // Only the first entry's realPath is decoded, matching setMaxSelectNum(1); a
                    // null list passes a null path.
                    binding.zxingview.decodeQRCode(result?.get(0)?.realPath)
                }

                override fun onCancel() {}
            })

    }

    /**
     * Back invokes any registered callback with an empty string so the waiting caller gets a
     * result, and stops the camera before the default back handling.
     */
    override fun onBackPressed() {
        ScanCallbackHolder.getCallback()?.invoke("")
        binding.zxingview.stopCamera()
        super.onBackPressed()
    }

    /**
     * Clearing the flag first makes any late decode callback return early while the view is
     * destroyed.
     */
    override fun onDestroy() {
        isScanEnabled = false
        binding.zxingview.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 相机权限
        var isCameraGranted = false
        // Only the last entry's result survives the loop: for grantResults of GRANTED then DENIED,
        // isCameraGranted ends false, and an empty array also leaves it false.
        for (result in grantResults) {
            isCameraGranted = result == PackageManager.PERMISSION_GRANTED
        }
        // On grant, requestCameraPermission finds the permission and starts spotting; on denial,
        // the empty result reaches the callback or, with none, the blank check skips scheme
        // handling and the screen closes.
        if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            if (isCameraGranted) {
                requestCameraPermission()
            } else {
                handleScanResult("")
            }
        }
    }

    override fun onResume() {
        // Each resume turns delivery back on and restarts spotting that onStop paused. The
        // permission flow runs from initView only, so a resume shows no second rationale.
        isScanEnabled = true
        if (PermissionSettings.hasPermissions(this, PermissionSettings.cameraPermissions())) binding.zxingview.startSpotAndShowRect()
        super.onResume()
    }

    override fun onStop() {
        pauseScanning()
        super.onStop()
    }

    /**
     * Matched in onRequestPermissionsResult to pick out the camera request.
     */
    companion object {
        /** 请求CAMERA权限码 */
        private const val REQUEST_CODE_PERMISSION_CAMERA = 0
    }

    /**
     * 请求摄像头权限
     */
    private fun requestCameraPermission() {
        // The rationale comes first; its onGranted only asks the system, whose answer returns
        // through onRequestPermissionsResult.
        if (!PermissionSettings.hasPermissions(this, PermissionSettings.cameraPermissions())) {
            AppSettingsIntent.requestWithRationale(
                this,
                PermissionSettings.cameraPermissions(), object : AppSettingsIntent.Callback {
                    override fun onGranted() {
                        ActivityCompat.requestPermissions(
                            this@HogeCaptureActivity, PermissionSettings.cameraPermissions(),
                            REQUEST_CODE_PERMISSION_CAMERA
                        )
                    }

                    // Declining the rationale ends the screen the same way a system denial does.
                    override fun onDenied() {
                        handleScanResult("")
                    }

                }
            )
        } else {
            binding.zxingview.startSpotAndShowRect()
        }
    }

    /**
     * 处理扫码结果
     */
    private fun handleScanResult(result: String) {
        // 1、如果有结果回调的则直接回调结果
        if (ScanCallbackHolder.getCallback() != null) {
            // With a callback set, the raw text is passed on with no scheme handling, and the
            // screen then closes below.
            ScanCallbackHolder.getCallback()?.invoke(result)
        } else {
            // 2、如果没有结果回调则尝试解析规则跳转
            if (!result.isBlank()) {
                // A false return keeps the screen open with an error dialog whose retry re-runs
                // the permission check and so restarts spotting.
                val handled = SchemeHandler.handleScheme(result, BaseApplication.instance)
                if (!handled) {
                    ScanErrorDialog.show(
                        AppActivityManager.instance().currentActivity(), content = result,
                        onRetry = {
                            requestCameraPermission()
                        }
                    )
                    // Returning here skips stopCamera and finish so the user can retry from the
                    // dialog.
                    return
                }
            }
        }
        // Reached for any callback result, a blank result without a callback, or a handled scheme.
        binding.zxingview.stopCamera()
        finish()
    }

    /** 暂停扫码 */
    private fun pauseScanning() {
        // Only the flag and spotting stop; the camera itself is stopped separately with stopCamera
        // when the screen closes.
        isScanEnabled = false
        binding.zxingview.stopSpot()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        if (!isScanEnabled) return // 暂停时不处理回调
        // A null result means nothing was decoded; a toast is shown and the screen stays open for
        // another try.
        if (result == null) {
            ToastUtils.show("图片无法识别，请重新选择", Gravity.CENTER)
        } else {
            // Each non-null result is saved with the current time in milliseconds before handling,
            // so texts that later fail scheme handling are still recorded.
            ScanRecordRepository.save(
                ScanRecordInfo(
                    System.currentTimeMillis(),
                    result
                )
            )
            handleScanResult(result)
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        // The error is only logged; the screen stays open.
        AppLog.errorTagged("HogeCapture", "打开相机出错")
    }

    /**
     * Adds the dark-scene hint line once when dark and cuts it off when light. Example: tip "A"
     * becomes "A" plus the newline and hint on dark; on light, substring up to the index of that
     * newline restores "A". The contains check stops the line being added twice.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        val tipText = binding.zxingview.scanBoxView.tipText
        if (isDark) {
            if (!tipText.contains("\n" + "环境过暗，请打开闪光灯")) {
                binding.zxingview.scanBoxView.tipText = (tipText + "\n" + "环境过暗，请打开闪光灯")
            }
        } else {
            if (tipText.contains("\n" + "环境过暗，请打开闪光灯")) {
                val tip = tipText.substring(0, tipText.indexOf("\n" + "环境过暗，请打开闪光灯"))
                binding.zxingview.scanBoxView.tipText = tip
            }
        }
    }
}
