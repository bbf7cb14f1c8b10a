/*
 * Pairs a required user with an optional membership for one profile.
 */
package com.welbenia.dynacare.account

data class ProfileModel(
    val userModel: UserModel,
    val membership: Membership?
)
