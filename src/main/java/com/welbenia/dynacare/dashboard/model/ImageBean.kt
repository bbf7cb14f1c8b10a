/*
 * Holds an image URL and optional pixel dimensions and sends them across a Parcel. The field
 * initializers run in declaration order, reading the nested dimensions first and the URL second,
 * and writeToParcel writes in that same order. The subclasses reuse this layout, so changing the
 * order here changes it for all of them.
 */
package com.welbenia.dynacare.dashboard.model

import android.os.Parcel
import android.os.Parcelable

open class ImageBean protected constructor(`in`: Parcel) : Parcelable {
    /**
     * Reading a nested Parcelable needs its class's loader so the system can find DimensionsBean's
     * CREATOR.
     */
    private var dimensions: DimensionsBean? = `in`.readParcelable(DimensionsBean::class.java.classLoader)
    var url: String? = `in`.readString()

    /**
     * Width and height are stored as two plain ints, width first, and writeToParcel writes them
     * back in that order.
     */
    open class DimensionsBean protected constructor(`in`: Parcel) : Parcelable {
        var width: Int = `in`.readInt()
        var height: Int = `in`.readInt()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(this.width)
            dest.writeInt(this.height)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DimensionsBean> {
            override fun createFromParcel(parcel: Parcel): DimensionsBean {
                return DimensionsBean(parcel)
            }

            override fun newArray(size: Int): Array<DimensionsBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Passing flags through keeps the nested write consistent with how the outer object is
     * written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.dimensions, flags)
        dest.writeString(this.url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageBean> {
        override fun createFromParcel(parcel: Parcel): ImageBean {
            return ImageBean(parcel)
        }

        override fun newArray(size: Int): Array<ImageBean?> {
            return arrayOfNulls(size)
        }
    }
}
