/*
 * Holds a mutable security question key, its text and an answer, made Parcelable by hand so it can
 * be put in a Bundle or Intent.
 */
package com.welbenia.dynacare.account

import android.os.Parcel
import android.os.Parcelable

data class SecurityQuestionModel(
    var questionKey: String? = "",
    var questionValue: String? = "",
    var answerValue: String? = "",
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(questionKey)
        parcel.writeString(questionValue)
        parcel.writeString(answerValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SecurityQuestionModel> {
        override fun createFromParcel(parcel: Parcel): SecurityQuestionModel {
            // Reads must follow the write order above (key, question text, answer), or the fields
            // come back swapped.
            return SecurityQuestionModel(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SecurityQuestionModel?> {
            return arrayOfNulls(size)
        }
    }
}
