/*
 * Holds a drawable resource id, a title and a read-time string for one insight. It writes these to
 * a Parcel in that order, and Creator reads them back in the same order.
 */
package com.welbenia.dynacare.dashboard.model

import android.os.Parcel
import android.os.Parcelable

class Insight(
    val image: Int,
    val title: String,
    val readTime: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(image)
        parcel.writeString(title)
        parcel.writeString(readTime)
    }

    /**
     * Must read image, title and readTime in the order writeToParcel wrote them, or the two
     * strings swap.
     */
    class Creator : Parcelable.Creator<Insight> {

        override fun createFromParcel(`in`: Parcel): Insight {
            return Insight(
                `in`.readInt(),
                `in`.readString(),
                `in`.readString()
            )
        }

        override fun newArray(size: Int): Array<Insight?> {

            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Insight> = Creator()
    }
}
