/*
 * Carries one body element of an article, a type string and a text string, both nullable, and
 * sends it across a Parcel. The constructor reads type and then text, and writeToParcel writes
 * them in that same order.
 */
package com.welbenia.dynacare.dashboard.model

import android.os.Parcel
import android.os.Parcelable

open class ArticleBodyBean protected constructor(`in`: Parcel) : Parcelable {
    var type: String? = `in`.readString()
    var text: String? = `in`.readString()

    /**
     * The order must stay type then text, or the two strings swap when the object is read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.type)
        dest.writeString(this.text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ArticleBodyBean> {
        override fun createFromParcel(parcel: Parcel): ArticleBodyBean {
            return ArticleBodyBean(parcel)
        }

        override fun newArray(size: Int): Array<ArticleBodyBean?> {
            return arrayOfNulls(size)
        }
    }
}
