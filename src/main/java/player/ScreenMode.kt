/*
 * Enumerates the three display modes: normal, fullscreen and tiny window.
 */
package player

/**
 * 标准模式、全屏模式、小窗口。
 */
enum class ScreenMode {
    SCREEN_NORMAL, SCREEN_FULLSCREEN, SCREEN_TINY
}
