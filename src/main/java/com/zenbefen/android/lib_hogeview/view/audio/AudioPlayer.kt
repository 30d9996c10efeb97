/*
 * Holds one process-wide AudioPlayer, created once by initialize and handed out by getInstance,
 * which logs an error and then throws through !! if initialize has not run.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.content.Context
import logging.AppLog

class AudioPlayer(context: Context) : BaseAudioPlayer(context) {
    companion object {
        @Volatile
        private var instance: AudioPlayer? = null
        var items: List<Any> = mutableListOf()
        var active = false
        var state = 0
        var index = -1
        var position: Long = -1L
        var title: String? = null
        var bound = false

        fun getInstance(): AudioPlayer {
            if (instance == null) {
                AppLog.error("请先初始化音频播放器")
            }
            return instance!!
        }

        fun initialize(context: Context) {
            if (instance == null) {
                synchronized(AudioPlayer::class.java) {
                    if (instance == null) {
                        instance = AudioPlayer(context)
                    }
                }
            }
        }

        fun isInitialized(): Boolean {
            return instance != null
        }
    }


}
