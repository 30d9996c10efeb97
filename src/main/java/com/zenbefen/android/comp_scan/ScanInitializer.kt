/*
 * Installs DefaultDecoder as QRUtil's decoder during preInitialize, before later decoding through
 * QRUtil.
 */
package com.zenbefen.android.comp_scan

import android.content.Context
import app.common.QRUtil
import com.zenbefen.android.lib_base.base.BaseInitializer
import scanner.DefaultDecoder

class ScanInitializer: BaseInitializer() {

    override fun preInitialize(context: Context) {
        super.preInitialize(context)
        QRUtil.setDecoder(DefaultDecoder)
    }

}
