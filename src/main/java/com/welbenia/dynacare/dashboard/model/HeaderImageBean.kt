/*
 * Marks an article's header image. It uses ImageBean's fields and parcel layout unchanged, and its
 * own CREATOR rebuilds the object as a HeaderImageBean rather than the base type.
 */
package com.welbenia.dynacare.dashboard.model

import android.os.Parcel
import android.os.Parcelable

open class HeaderImageBean protected constructor(`in`: Parcel) : ImageBean(`in`) {

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HeaderImageBean> {
        override fun createFromParcel(parcel: Parcel): HeaderImageBean {
            return HeaderImageBean(parcel)
        }

        override fun newArray(size: Int): Array<HeaderImageBean?> {
            return arrayOfNulls(size)
        }
    }
}
