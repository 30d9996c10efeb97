package zb

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * Per-key event channels built on LiveData: every [get] with the same key returns the same
 * channel, so a value posted by one screen reaches the observers of another.
 */
object EventBus {

    private val channels = HashMap<String, Channel<*>>()

    /** One key's channel; [post] delivers on the main thread. */
    class Channel<T> : MutableLiveData<T>() {
        fun post(value: T?) {
            if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
        }
    }

    /**
     * The channel for [key] carrying [type] values; a new channel starts with [default] when
     * that is not null.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> get(key: String, type: Class<T>, default: T?): Channel<T> {
        return channels.getOrPut(key) {
            Channel<T>().also { channel -> default?.let { channel.post(it) } }
        } as Channel<T>
    }
}
