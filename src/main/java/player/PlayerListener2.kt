/*
 * Callback interface for playback lifecycle events, with errors reported as an integer code plus a
 * message.
 */
package player

interface PlayerListener2 {
    fun onStart()
    fun onStop()
    fun onError(what: Int, message: String)
    fun onComplete()
    fun onPlayingChanged(isPlaying: Boolean)
}
