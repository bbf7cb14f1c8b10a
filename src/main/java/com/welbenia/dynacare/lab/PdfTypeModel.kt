/*
 * Parcelable pair of requisition number and report type, written field by field and rebuilt by the
 * CREATOR companion.
 */
package com.welbenia.dynacare.lab

import android.os.Parcel
import android.os.Parcelable

data class PdfTypeModel(val requisitionNumber: String? = "",
                        val reportType: String? = "") : Parcelable{

    /**
     * Fields are written in a fixed order that createFromParcel must read back in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requisitionNumber)
        parcel.writeString(reportType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, hence this companion name.
     */
    companion object CREATOR : Parcelable.Creator<PdfTypeModel> {
        override fun createFromParcel(parcel: Parcel): PdfTypeModel {
            // Both values are passed explicitly, so the "" defaults are not applied here.
            return PdfTypeModel(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PdfTypeModel?> {
            return arrayOfNulls(size)
        }
    }
}
