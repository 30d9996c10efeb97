package listener

/**
 * Buffering start and end of the audio player, delivered on the main thread.
 */
interface OnBufferingListener {
    fun onBufferingStart()

    fun onBufferingEnd()
}
