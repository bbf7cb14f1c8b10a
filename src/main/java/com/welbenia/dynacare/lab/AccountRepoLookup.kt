/*
 * Wraps a Koin instance request for AccountRepo as a no-argument function, so resolution waits
 * until the object is invoked.
 */
package com.welbenia.dynacare.lab

import com.welbenia.dynacare.account.AccountRepo
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope
import org.koin.standalone.KoinComponent
import org.koin.standalone.getKoin

// Lazily resolves the AccountRepo instance from the Koin registry.
internal class AccountRepoLookup(
        private val component: KoinComponent,
        private val name: String,
        private val scope: Scope,
        private val parameters: ParameterDefinition) : () -> Any?{
    /**
     * Each call goes back to the registry with the stored name, scope and parameters; the result
     * is untyped, so callers cast it to AccountRepo.
     */
    override fun invoke(): Any? =
            component.getKoin().instanceRegistry.resolve(InstanceRequest(name, AccountRepo::class, scope, parameters))

}
