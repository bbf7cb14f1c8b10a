/*
 * Holds a user's profile fields and lets them travel between Android components as a Parcelable.
 * writeToParcel writes sixteen strings, the digiProof int, then a presence flag and the address.
 * Creator.createFromParcel reads the same values back in the same order into the constructor, so
 * both sequences must stay aligned. The companion CREATOR is the entry point the platform uses to
 * rebuild the object.
 */
package com.welbenia.dynacare.account

import android.os.Parcel
import android.os.Parcelable

data class UserModel (
    val id: String? = "",
    val username: String? = "",
    var lastName: String? = "",
    var firstName: String? = "",
    var middleName: String? = "",
    val employeeId: String? = "",
    val employerId: String? = "",
    var picture: String? = "",
    var email: String? = "",
    var PIN: String? = "",
    var language: String? = "",
    var gender: String? = "",
    var homePhoneNumber: String? = "",
    var cellPhoneNumber: String? = "",
    var birthDate: String? = "",
    var artificialId: String? = "",
    var digiProof: Int = 0,
    var address: Address? = Address()
) : Parcelable {

    /**
     * True only when digiProof is 1 or 2; for example, 0 or 3 gives false.
     */
    fun isUserLabAllowed(): Boolean {
        return 1 <= digiProof && 2 >= digiProof
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(username)
        parcel.writeString(lastName)
        parcel.writeString(firstName)
        parcel.writeString(middleName)
        parcel.writeString(employeeId)
        parcel.writeString(employerId)
        parcel.writeString(picture)
        parcel.writeString(email)
        parcel.writeString(PIN)
        parcel.writeString(language)
        parcel.writeString(gender)
        parcel.writeString(homePhoneNumber)
        parcel.writeString(cellPhoneNumber)
        parcel.writeString(birthDate)
        parcel.writeString(artificialId)
        parcel.writeInt(digiProof)
        // Presence marker followed by the address contents
        val address = this.address
        if (address != null) {
            // The reader treats any nonzero flag as a sign that Address data follows.
            parcel.writeInt(1)
            address.writeToParcel(parcel, 0)
        } else {
            // With 0, createFromParcel passes null, which overrides the Address() default, so a
            // null address stays null after the round trip.
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<UserModel> {
        override fun createFromParcel(parcel: Parcel): UserModel {
            // Arguments are positional, so each read must match the write order in writeToParcel.
            // A new field must be inserted at the same spot in both.
            return UserModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() != 0) Address.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<UserModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserModel> = Creator()
    }
}
