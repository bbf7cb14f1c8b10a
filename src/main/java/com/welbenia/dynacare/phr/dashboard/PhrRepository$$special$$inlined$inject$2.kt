/*
 * Hands out an AnalyticManager on demand: nothing is resolved at construction, and every invoke
 * asks the receiver's Koin instance registry for a new lookup built from the saved name, scope and
 * parameters.
 */
package com.welbenia.dynacare.phr.dashboard

import com.welbenia.analytic.AnalyticManager
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParameterDefinition
import org.koin.standalone.KoinComponent
import org.koin.standalone.getKoin

class `PhrRepository$$special$$inlined$inject$2`(
  private val receiver: KoinComponent,
  private val name: kotlin.String,
  private val scope: org.koin.core.scope.Scope?,
  private val parameters: ParameterDefinition) : Lambda<AnalyticManager>(0), kotlin.jvm.functions.Function0<AnalyticManager> {

 override fun invoke(): AnalyticManager {
   return receiver.getKoin().instanceRegistry.resolve(org.koin.core.instance.InstanceRequest(name , AnalyticManager::class , scope , parameters ))
 }
}
