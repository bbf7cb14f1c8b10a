// Stand-in for Koin 1.0 (not served; later versions changed the API): the Android extensions on
// ComponentCallbacks (Application, Activity, Fragment).
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext

/**
 * Starts a container with [modules], [androidContext] serving as Context. Starting again replaces
 * the running container (Robolectric creates a new Application for each test).
 */
fun ComponentCallbacks.startKoin(androidContext: Application, modules: List<Module>) {
    StandAloneContext.startKoin(androidContext, modules)
}

/** The running container; throws when Koin is not started. */
fun ComponentCallbacks.getKoin(): Koin = StandAloneContext.runningKoin()

/** Resolves [T] from the running container on first use. */
inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> = lazy { getKoin().get<T>() }
