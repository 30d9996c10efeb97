/*
 * Enumerates display scale choices; VideoPlayerController stores one, starting at SCALE_SIZE_100.
 */
package player

enum class ScaleSize {
    SCALE_SIZE_100, SCALE_SIZE_50, SCALE_SIZE_75, SCALE_SIZE_FULL
}
