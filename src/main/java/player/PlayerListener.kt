package player

/**
 * Callbacks reported by a player; onProgress passes the current position together with the total
 * duration.
 */
interface PlayerListener {
    /**播放器准备好了*/
    fun onPrepared()

    /**播放完毕*/
    fun onCompletion()

    /**播放进度更新*/
    fun onProgress(cPosition: Int, duration: Int)

    /**播放开始*/
    fun onStart()

    /**播放错误*/
    fun onError(code: Int, message: String)

    /**播放警告*/
    fun onWarning(code: Int, message: String)

    /**设置缓存进度*/
    fun setBufferProgress(progress: Int)
}
