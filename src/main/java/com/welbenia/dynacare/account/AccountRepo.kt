/*
 * Wraps the ApiService calls for the signed-in user's profile, membership, profile update and
 * photo upload. Each call awaits the deferred response and passes it through a CoroutineUtil
 * check. Successful user and membership fetches are cached in userData and membershipData, which
 * only this class can set. A null result leaves any earlier cached value in place.
 * getUserArtificalId and checkLabAllowed read that cache, so they give defaults until
 * fetchUserData has stored a user.
 */
package com.welbenia.dynacare.account

import android.graphics.Bitmap

import com.welbenia.data.ApiService
import com.welbenia.utils.CoroutineUtil
import com.welbenia.utils.Utils

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class AccountRepo : KoinComponent {

    private val apiService: ApiService by inject()

    var userData: UserModel? = null
        private set

    var membershipData: Membership? = null
        private set


    suspend fun fetchUserData() : UserModel? {
        val response = apiService.getUserDataAsync().await()
        val userModel =  CoroutineUtil.checkResponseCatch500(response)
        if(userModel != null) {
            userData = userModel
        }
        return userModel
    }

    suspend fun getUserMemberShip(): Membership? {
        val response = apiService.getUserMembershipAsync().await()
        val membership = CoroutineUtil.checkResponse(response)
        if(membership != null) {
            membershipData = membership
        }
        return membership
    }

    suspend fun updateUserData(query: RequestBody): Int {
        val response = apiService.putUserDataAsync(query).await()
        // Gives back the response code from checkResponseCatch500ResponseCode rather than a parsed
        // body.
        return CoroutineUtil.checkResponseCatch500ResponseCode(response)
    }

    suspend fun uploadImage(cropBitmap: Bitmap): Boolean {
        val body = Utils.fromBitmapToBinary(cropBitmap)
        // The bitmap is sent as one multipart form field named image, with file name Profile.jpg
        // and type image/jpg.
        val requestFile = RequestBody.create(MediaType.parse("image/jpg"), body)
        val imagePart = MultipartBody.Part.createFormData("image", "Profile.jpg", requestFile)
        val response = apiService.uploadImageAsync(imagePart).await()
        return CoroutineUtil.checkResponseCatch500Bool(response)
    }

    /**
     * Returns an empty string until fetchUserData has stored a user.
     */
    fun getUserArtificalId(): String {
        return userData?.artificialId ?: ""
    }

    fun checkLabAllowed(): Boolean {
        // False whenever no user is cached.
        return userData?.isUserLabAllowed() ?: false
    }

}
