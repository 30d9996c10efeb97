package listener

/**
 * Change of the playing item, given as the previous and the current list index.
 */
fun interface OnMusicChangeListener {
    fun onMusicChange(previousSongId: Int, currentSongId: Int)
}
