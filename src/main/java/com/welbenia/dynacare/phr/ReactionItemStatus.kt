/*
 * Holds a key, a value and a true/false status, and flattens them into an Android Parcel so
 * CREATOR can rebuild the item elsewhere.
 */
package com.welbenia.dynacare.phr

import android.os.Parcel
import android.os.Parcelable

data class ReactionItemStatus(
    var key: String? = "",
    var value: String? = "",
    var status: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
        parcel.writeInt(if (status) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ReactionItemStatus> {
        /**
         * Reads key, value, then status in the order writeToParcel wrote them; any nonzero int
         * becomes true.
         */
        override fun createFromParcel(parcel: Parcel): ReactionItemStatus =
            ReactionItemStatus(parcel.readString(), parcel.readString(), parcel.readInt() != 0)

        override fun newArray(size: Int): Array<ReactionItemStatus?> = arrayOfNulls(size)
    }
}
