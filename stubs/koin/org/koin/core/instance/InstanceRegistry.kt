// Stand-in for Koin 1.0 (not served; later versions changed the API): the definitions and single
// instances of one container.
package org.koin.core.instance

import kotlin.reflect.KClass

class InstanceRegistry internal constructor() {

    private class Definition(val single: Boolean, val create: () -> Any)

    private val definitions = HashMap<KClass<*>, Definition>()
    private val singles = HashMap<KClass<*>, Any>()

    /** Definitions have no name: a later definition of the same type replaces the earlier one. */
    @PublishedApi
    internal fun declare(clazz: KClass<*>, single: Boolean, create: () -> Any) {
        synchronized(this) {
            definitions[clazz] = Definition(single, create)
            singles.remove(clazz)
        }
    }

    /**
     * The instance for [request]'s type: the container's one instance for a single, a new one for
     * a factory. Scopes and parameters are not used by any definition here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(request: InstanceRequest): T {
        val clazz = request.clazz
        val definition = synchronized(this) { definitions[clazz] }
        if (definition == null || request.name.isNotEmpty()) {
            val named = if (request.name.isEmpty()) "" else " named '${request.name}'"
            throw IllegalStateException("Koin: no definition found for ${clazz.java.name}$named")
        }
        if (!definition.single) return definition.create() as T
        return synchronized(this) { singles.getOrPut(clazz) { definition.create() } } as T
    }
}
