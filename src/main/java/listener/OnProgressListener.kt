package listener

/**
 * Once-a-second progress of the audio player: position and duration in ms, buffered percent.
 */
fun interface OnProgressListener {
    fun onProgress(position: Long, duration: Long, bufferedPercent: Int)
}
