/*
 * Holds a postal address as six nullable strings and implements Parcelable so it can be put into a
 * Bundle or Intent. The private Parcel constructor reads the strings back in the same order that
 * writeToParcel writes them: street number, apartment, street name, city, province, postal code.
 */
package com.welbenia.dynacare.account

import android.os.Parcel
import android.os.Parcelable

data class Address (
    var streetNumber: String? = "",
    var aptNumber: String? = "",
    var streetName: String? = "",
    var city: String? = "",
    var province: String? = "",
    var postalCode: String? = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<Address> {
            override fun createFromParcel(source: Parcel): Address = Address(source)
            override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
        }
    }

    // logic to unpack the data
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    // logic to pack the data
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Changing this order, or adding a field here without a matching read in the Parcel
        // constructor, would shift every later value when unpacking.
        dest.writeString(streetNumber)
        dest.writeString(aptNumber)
        dest.writeString(streetName)
        dest.writeString(city)
        dest.writeString(province)
        dest.writeString(postalCode)
    }
}
