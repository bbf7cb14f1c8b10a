/*
 * Defers getting an ApiService from Koin until invoke runs; each call wraps the stored name, scope
 * and parameters with ApiService::class in a new InstanceRequest and resolves it through the
 * receiver's instance registry.
 */
package com.welbenia.dynacare.phr.dashboard

import com.welbenia.data.ApiService
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParameterDefinition
import org.koin.standalone.KoinComponent
import org.koin.standalone.getKoin

class `PhrRepository$$special$$inlined$inject$1`(
  private val receiver: KoinComponent,
  private val name: kotlin.String,
  private val scope: org.koin.core.scope.Scope?,
  private val parameters: ParameterDefinition) : Lambda<ApiService>(0), kotlin.jvm.functions.Function0<ApiService> {

 override fun invoke(): ApiService {
   return receiver.getKoin().instanceRegistry.resolve(org.koin.core.instance.InstanceRequest(name , ApiService::class , scope , parameters ))
 }
}
