/*
 * Carries a question key and text, an email and a UserCarrier, and writes them to and rebuilds
 * them from an Android Parcel.
 */
package com.welbenia.dynacare.forgotpassword

import android.os.Parcel
import android.os.Parcelable
import com.welbenia.oauth.UserCarrier

data class ForgotPasswordResponseModel(
    val questionKey : String,
    val questionValue : String,
    var userEmail : String,
    var user: UserCarrier
): Parcelable {
    /**
     * Reads in the same order writeToParcel writes, and any null string throws at the !!
     * assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        UserCarrier.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(questionKey)
        parcel.writeString(questionValue)
        parcel.writeString(userEmail)
        // The user goes last, matching the constructor, which reads it through UserCarrier.CREATOR
        // after the three strings.
        user.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ForgotPasswordResponseModel> {
        override fun createFromParcel(parcel: Parcel): ForgotPasswordResponseModel {
            return ForgotPasswordResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<ForgotPasswordResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
