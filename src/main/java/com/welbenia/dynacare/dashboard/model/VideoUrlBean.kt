/*
 * Parcelable holder for a video link. Its only constructor reads link_type and then url from a
 * Parcel, and writeToParcel writes them in the same order. Outside subclasses, instances therefore
 * come only from a Parcel through CREATOR.
 */
package com.welbenia.dynacare.dashboard.model

import android.os.Parcel
import android.os.Parcelable

open class VideoUrlBean protected constructor(`in`: Parcel) : Parcelable {
    /**
     * Private with no accessor, so it is only carried along through the Parcel round trip.
     */
    private var link_type: String? = null
    var url: String? = null

    init {
        link_type = `in`.readString()
        url = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(link_type)
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoUrlBean> = object : Parcelable.Creator<VideoUrlBean> {
            override fun createFromParcel(`in`: Parcel): VideoUrlBean {
                return VideoUrlBean(`in`)
            }

            override fun newArray(size: Int): Array<VideoUrlBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
