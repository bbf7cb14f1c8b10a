package com.welbenia.oauth

import android.os.Parcel
import android.os.Parcelable

/**
 * The credentials a user typed with the status code of their login attempt, carried on to the
 * expired-password flow and the error pages. As the result of
 * [OAuthManager.getAccessToken] it also holds the access token on success and the server's error
 * body on failure.
 */
class UserCarrier(
    val username: String,
    val password: String,
    val responseCode: Int,
    val authToken: String? = null,
    val errorResponse: ErrorResponse? = null
) : Parcelable {

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 1) {
            // Read as responseMsg, bflag, ResponseCode, the order writeToParcel writes them; a
            // null field comes back as "".
            ErrorResponse(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")
        } else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(password)
        parcel.writeInt(responseCode)
        parcel.writeString(authToken)
        // A flag tells whether the three error fields follow.
        if (errorResponse == null) {
            // Only the 0 flag is written; the constructor then reads no error fields and leaves
            // errorResponse null.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(errorResponse.responseMsg)
            parcel.writeString(errorResponse.bflag)
            parcel.writeString(errorResponse.ResponseCode)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the factory, and so other Parcelables can read a carrier
     * written inline with UserCarrier.CREATOR.createFromParcel.
     */
    companion object CREATOR : Parcelable.Creator<UserCarrier> {
        override fun createFromParcel(parcel: Parcel): UserCarrier {
            return UserCarrier(parcel)
        }

        override fun newArray(size: Int): Array<UserCarrier?> {
            return arrayOfNulls(size)
        }
    }
}
