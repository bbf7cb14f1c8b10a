// Stand-in for Koin 1.0 (not served; later versions changed the API): holds the one running
// container. startKoin (org.koin.android.ext.android) replaces it, stopKoin drops it with all its
// instances.
package org.koin.standalone

import android.app.Application
import android.content.Context
import org.koin.core.Koin
import org.koin.dsl.module.Module
import org.koin.dsl.module.ModuleDefinition

object StandAloneContext {

    @Volatile
    private var koin: Koin? = null

    /** Drops the running container; the next start creates every single again. */
    fun stopKoin() {
        koin = null
    }

    internal fun startKoin(application: Application, modules: List<Module>) {
        val started = Koin(application)
        // On Android the application is available as Context and Application; a module's own
        // definition of these types replaces it.
        started.instanceRegistry.declare(Context::class, true) { application }
        started.instanceRegistry.declare(Application::class, true) { application }
        for (module in modules) {
            module.declarations(ModuleDefinition(started))
        }
        koin = started
    }

    internal fun runningKoin(): Koin =
        koin ?: throw IllegalStateException("Koin is not started: call startKoin(application, modules) first")
}
