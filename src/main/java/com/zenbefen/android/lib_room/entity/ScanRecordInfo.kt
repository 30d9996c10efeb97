package com.zenbefen.android.lib_room.entity

/** One saved scan: when it was made, the decoded text, and its row id (0 until stored). */
data class ScanRecordInfo(
    val time: Long,
    val content: String,
    val id: Long = 0
)
