package com.welbenia.dynacare.phr

import android.os.Parcel
import android.os.Parcelable

/**
 * The first four parameters are id, DIN, brandName and strength, in that order, so a DIN search
 * result can be turned into a medication positionally; every other field defaults to null. using
 * is tri-state: null means the question was not answered.
 */
data class Medication(
    val id: String = "",
    var DIN: String? = null,
    var brandName: String = "",
    var strength: String = "",
    var type: String? = null,
    var pharmacy: String? = null,
    var using: Boolean? = null,
    var reasons: String? = null,
    var instructions: String? = null,
    var lastFillDate: String? = null,
    var notes: String? = null
) : Parcelable {

    /**
     * Fields are written in constructor order and createFromParcel reads them back in the same
     * order; using travels as a boxed value so null survives.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(DIN)
        parcel.writeString(brandName)
        parcel.writeString(strength)
        parcel.writeString(type)
        parcel.writeString(pharmacy)
        // writeValue writes a type tag before the value, so a null using comes back as null.
        // writeInt could not carry the unanswered state.
        parcel.writeValue(using)
        parcel.writeString(reasons)
        parcel.writeString(instructions)
        parcel.writeString(lastFillDate)
        parcel.writeString(notes)
    }

    /**
     * 0, since no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Medication> {
        /**
         * Arguments follow writeToParcel's order, and adding a field means changing both. Non-null
         * fields read back a null string as "".
         */
        override fun createFromParcel(parcel: Parcel): Medication =
            Medication(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

        /**
         * Android uses this to build arrays of medications from a parcel.
         */
        override fun newArray(size: Int): Array<Medication?> = arrayOfNulls(size)
    }
}
