// Stand-in for Koin 1.0 (not served; later versions changed the API): the module DSL,
// module { single { ... }; factory { ... } } with get() inside definitions.
package org.koin.dsl.module

import org.koin.core.Koin

/** Declarations run into each container that startKoin creates. */
class Module internal constructor(internal val declarations: ModuleDefinition.() -> Unit)

fun module(definition: ModuleDefinition.() -> Unit): Module = Module(definition)

/** Receiver of a module's declarations; each definition is keyed by the type given or inferred. */
class ModuleDefinition internal constructor(@PublishedApi internal val koin: Koin) {

    /** One instance per started container, created on first use. */
    inline fun <reified T : Any> single(noinline definition: () -> T) {
        koin.instanceRegistry.declare(T::class, true, definition)
    }

    /** A new instance on every resolution. */
    inline fun <reified T : Any> factory(noinline definition: () -> T) {
        koin.instanceRegistry.declare(T::class, false, definition)
    }

    /** Resolves a dependency inside a definition. */
    inline fun <reified T : Any> get(): T = koin.get()
}
