// Stand-in for Google Sign-In (play-services-auth, not served; GoogleSignInAccount,
// GoogleSignInOptions and GoogleSignInOptionsExtension come from the served play-services-base):
// a sign-in service on the device. Once the app asks for permissions (requestPermissions) the
// device account holds them, as if the user allowed: the account is granted the extension's
// scopes and the activity gets onActivityResult(requestCode, RESULT_OK, intent), both posted on
// the main looper. Revoking (GoogleSignInClient.revokeAccess) signs the account out and clears
// them. The grants live in the app's shared preferences, so they last across app restarts.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.Scope

object GoogleSignIn {

    private const val PREFS = "gms_signin"
    private const val KEY_SCOPES = "granted_scopes"

    /** The signed-in account with the scopes granted to it; null when none is signed in. */
    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? {
        val scopes = prefs(context).getStringSet(KEY_SCOPES, null) ?: return null
        return GoogleSignInAccount.createDefault().requestExtraScopes(*scopes.map { Scope(it) }.toTypedArray())
    }

    @JvmStatic
    fun hasPermissions(account: GoogleSignInAccount?, extension: GoogleSignInOptionsExtension): Boolean =
        account != null && account.requestedScopes.containsAll(extension.impliedScopes.orEmpty())

    /** The user allows: see the top of this file. */
    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        requestCode: Int,
        account: GoogleSignInAccount?,
        extension: GoogleSignInOptionsExtension
    ) {
        // The account argument is ignored here, and grants go to the one stored account.
        Handler(Looper.getMainLooper()).post {
            val granted = HashSet(prefs(activity).getStringSet(KEY_SCOPES, null) ?: emptySet())
            extension.impliedScopes.orEmpty().mapTo(granted) { it.scopeUri }
            prefs(activity).edit().putStringSet(KEY_SCOPES, granted).apply()
            if (!activity.isDestroyed) {
                // As the system does when the consent screen returns (onActivityResult is protected).
                val onActivityResult = Activity::class.java.getDeclaredMethod(
                    "onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java
                )
                onActivityResult.isAccessible = true
                onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, Intent())
            }
        }
    }

    /**
     * The options are ignored here, while the library's client is configured by them.
     */
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(context.applicationContext)

    internal fun signOut(context: Context) {
        prefs(context).edit().remove(KEY_SCOPES).apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
