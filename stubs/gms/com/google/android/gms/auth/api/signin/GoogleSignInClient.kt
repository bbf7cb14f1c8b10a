// Stand-in for Google Sign-In (play-services-auth, not served): the client; revoking access signs
// the account out and clears its grants (see GoogleSignIn).
package com.google.android.gms.auth.api.signin

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val context: Context) {

    fun revokeAccess(): Task<Void> {
        GoogleSignIn.signOut(context)
        // The task is already complete here, while the library's task completes after the revoke
        // finishes.
        return Tasks.forResult(null)
    }
}
