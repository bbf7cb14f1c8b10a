// Stand-in for Koin 1.0 (not served; later versions changed the API): the container.
package org.koin.core

import android.content.Context
import org.koin.core.instance.InstanceRegistry
import org.koin.core.instance.InstanceRequest

class Koin internal constructor(internal val androidContext: Context) {

    val instanceRegistry = InstanceRegistry()

    inline fun <reified T : Any> get(): T =
        instanceRegistry.resolve(InstanceRequest("", T::class, null, { emptyList() }))
}
