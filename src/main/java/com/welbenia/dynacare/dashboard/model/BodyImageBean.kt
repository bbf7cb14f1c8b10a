/*
 * Marks an image that appears inside an article body. It reuses ImageBean's parcel layout and its
 * writeToParcel, and adds only a CREATOR that rebuilds the object as a BodyImageBean.
 */
package com.welbenia.dynacare.dashboard.model

import android.os.Parcel
import android.os.Parcelable

open class BodyImageBean protected constructor(`in`: Parcel) : ImageBean(`in`) {

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BodyImageBean> {
        override fun createFromParcel(parcel: Parcel): BodyImageBean {
            return BodyImageBean(parcel)
        }

        override fun newArray(size: Int): Array<BodyImageBean?> {
            return arrayOfNulls(size)
        }
    }
}
