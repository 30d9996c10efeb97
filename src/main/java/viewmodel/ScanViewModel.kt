package viewmodel

import androidx.lifecycle.ViewModel

/** View model of the scan page (HogeCaptureActivity); the page keeps its state itself. */
class ScanViewModel : ViewModel()
