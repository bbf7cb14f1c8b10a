// Stand-in for Koin 1.0 (not served; later versions changed the API): KoinComponent and its
// inject()/getKoin() extensions, resolving from the container started last.
package org.koin.standalone

import org.koin.core.Koin

/** Marks a class that takes its dependencies from the running Koin container. */
interface KoinComponent

/** The running container; throws when Koin is not started. */
fun KoinComponent.getKoin(): Koin = StandAloneContext.runningKoin()

/** Resolves [T] from the running container on first use. */
inline fun <reified T : Any> KoinComponent.inject(): Lazy<T> = lazy { getKoin().get<T>() }
