/*
 * Yields an Android Context from Koin lazily; invoke builds an InstanceRequest for Context::class
 * from the captured name, scope and parameters and returns whatever the receiver's instance
 * registry resolves for it.
 */
package com.welbenia.dynacare.phr.dashboard

import android.content.Context
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParameterDefinition
import org.koin.standalone.KoinComponent
import org.koin.standalone.getKoin

class `PhrRepository$$special$$inlined$inject$3`(
  private val receiver: KoinComponent,
  private val name: kotlin.String,
  private val scope: org.koin.core.scope.Scope?,
  private val parameters: ParameterDefinition) : Lambda<Context>(0), kotlin.jvm.functions.Function0<Context> {

 override fun invoke(): Context {
   return receiver.getKoin().instanceRegistry.resolve(org.koin.core.instance.InstanceRequest(name , Context::class , scope , parameters ))
 }
}
