/*
 * Lists the playback states a player moves through, from idle through playing to completion or
 * error.
 */
package player

/**
 * 开始状态、准备中状态、准备就绪状态、正在播放状态、播放中暂停状态、自动播放结束状态、错误状态。
 */
enum class PlayState {
    STATE_NORMAL, STATE_PREPARING, STATE_PREPARED, STATE_PLAYING, STATE_PAUSE, STATE_AUTO_COMPLETE, STATE_ERROR
}
