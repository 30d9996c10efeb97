package com.zenbefen.android.lib_hogeview.view.audio.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One item of the audio play list: its id and the URL the service plays. Parcelable so the list
 * crosses IMusicPlayerBridge.
 */
class Audio() : Parcelable {
    var id: String = ""
    var url: String = ""

    private constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Audio> = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(source: Parcel): Audio = Audio(source)

            override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
        }
    }
}
