package player

/**
 * Callbacks reported by a player; onVideoSizeChanged passes the video's width and height.
 */
interface PlayerListener {
    /**播放器准备好了*/
    fun onPrepared()

    /**播放完毕*/
    fun onCompletion()

    /**视频尺寸变化*/
    fun onVideoSizeChanged(width: Int, height: Int)

    /**自动播放完毕*/
    fun onAutoCompletion()

    /**播放错误*/
    fun onError(code: Int, message: String)

    /**播放警告*/
    fun onWarning(code: Int, message: String)

    /**设置缓存进度*/
    fun setBufferProgress(progress: Int)
}
