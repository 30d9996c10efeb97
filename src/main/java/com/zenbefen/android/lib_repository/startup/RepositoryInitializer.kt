package com.zenbefen.android.lib_repository.startup

import android.content.Context
import com.zenbefen.android.lib_base.base.BaseInitializer
import repository.ScanRecordRepository

/** Opens the app's database and loads the stored scan records before the pages that use them. */
class RepositoryInitializer : BaseInitializer() {

    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        ScanRecordRepository.refresh()
    }
}
