package app.common

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/**
 * The app-wide voice recorder: [prepare] starts a new AAC recording in the cache folder, [stop]
 * ends it and hands the file's path to the listener set with [setCallback].
 */
class AudioRecorder private constructor(private val context: Context) {

    /** Hears the end of a recording: the file's path, or null when nothing was recorded. */
    interface AudioRecordListener {
        fun onRecordFinished(path: String?)
        fun onRecordCancel()
    }

    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L
    private var duration = 0
    private var listener: AudioRecordListener? = null

    fun setCallback(listener: AudioRecordListener) {
        this.listener = listener
    }

    /** Starts recording; a recording still running is cancelled first. */
    @Synchronized
    fun prepare() {
        cancel()
        val dir = File(context.cacheDir, "record").apply { mkdirs() }
        val target = File(dir, "record_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(target.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            mediaRecorder.release()
            return
        }
        recorder = mediaRecorder
        file = target
        startedAt = System.currentTimeMillis()
    }

    /** Ends the recording and reports its path (null when none was running). */
    @Synchronized
    fun stop() {
        val mediaRecorder = recorder
        val target = file
        recorder = null
        file = null
        if (mediaRecorder == null || target == null) {
            listener?.onRecordFinished(null)
            return
        }
        duration = ((System.currentTimeMillis() - startedAt) / 1000).toInt()
        val ok = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            // stop() throws when no audio was captured.
            false
        } finally {
            mediaRecorder.release()
        }
        listener?.onRecordFinished(if (ok && target.exists()) target.absolutePath else null)
    }

    /** Drops a running recording and its file. */
    @Synchronized
    fun cancel() {
        val mediaRecorder = recorder ?: return
        recorder = null
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
        }
        mediaRecorder.release()
        file?.delete()
        file = null
        listener?.onRecordCancel()
    }

    /** Length of the last finished recording, in seconds. */
    fun getDuration(): Int = duration

    companion object {
        @Volatile
        private var instance: AudioRecorder? = null

        fun getInstance(context: Context): AudioRecorder =
            instance ?: synchronized(this) {
                instance ?: AudioRecorder(context.applicationContext).also { instance = it }
            }
    }
}
