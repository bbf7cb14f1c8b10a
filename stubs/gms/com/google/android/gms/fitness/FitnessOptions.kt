// Stand-in for Google Fit (play-services-fitness, not served): the data types an app asks to
// access, as a sign-in extension whose scopes are the types' categories (activity, body,
// blood_glucose) with read or write access.
package com.google.android.gms.fitness

import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.data.DataType

class FitnessOptions private constructor(private val scopes: List<Scope>) : GoogleSignInOptionsExtension {

    override fun getExtensionType(): Int = GoogleSignInOptionsExtension.FITNESS

    override fun toBundle(): Bundle = Bundle()

    override fun getImpliedScopes(): List<Scope> = scopes

    class Builder internal constructor() {
        private val scopes = LinkedHashSet<Scope>()

        /** [access] 0 reads, 1 writes. */
        fun addDataType(dataType: DataType, access: Int) = apply {
            scopes.add(dataType.scope(if (access == 1) "write" else "read"))
        }

        fun build() = FitnessOptions(scopes.toList())
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
