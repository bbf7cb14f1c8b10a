// Stand-in for Koin 1.0 (not served; later versions changed the API): androidContext() inside
// module definitions.
package org.koin.android.ext.koin

import android.content.Context
import org.koin.dsl.module.ModuleDefinition

/** The Application given to startKoin. */
fun ModuleDefinition.androidContext(): Context = koin.androidContext
