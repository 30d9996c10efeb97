package viewmodel

import androidx.lifecycle.ViewModel

/** View model of the scan records page; the records come from ScanRecordRepository. */
class ScanRecordsViewModel : ViewModel()
