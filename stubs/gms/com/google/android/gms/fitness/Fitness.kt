// Stand-in for Google Fit (play-services-fitness, not served): the entry point to the history of
// the readings recorded on the device (FitReadings).
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

object Fitness {
    /**
     * The context is ignored here.
     */
    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount): HistoryClient = HistoryClient(account)
}
