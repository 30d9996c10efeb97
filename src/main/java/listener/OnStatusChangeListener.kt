package listener

/**
 * Status changes of the audio player (AudioServer's STATUS_ codes: 1 playing, 4 stopped,
 * 5 completed, ...), delivered on the main thread.
 */
fun interface OnStatusChangeListener {
    fun onStatusChange(status: Int)
}
