/*
 * Wraps a Koin instance request for EncryptionHelper as a no-argument function, so resolution
 * waits until the object is invoked.
 */
package com.welbenia.dynacare.lab

import com.welbenia.utils.EncryptionHelper
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.scope.Scope
import org.koin.standalone.KoinComponent
import org.koin.standalone.getKoin

// Lazily resolves the EncryptionHelper instance from the Koin registry.
internal class EncryptionHelperLookup(
        private val component: KoinComponent,
        private val name: String,
        private val scope: Scope,
        private val parameters: ParameterDefinition) : () -> Any?{
    /**
     * Each call goes back to the registry with the stored name, scope and parameters; the result
     * is untyped, so callers cast it to EncryptionHelper.
     */
    override fun invoke(): Any? =
            component.getKoin().instanceRegistry.resolve(InstanceRequest(name, EncryptionHelper::class, scope, parameters))

}
