// Stand-in for the Koin 1.x standalone API: hands on to koin-core's component API.
package org.koin.standalone

import org.koin.core.component.get as coreGet
import org.koin.core.component.inject as coreInject

typealias KoinComponent = org.koin.core.component.KoinComponent

inline fun <reified T : Any> KoinComponent.inject(): Lazy<T> = coreInject()

inline fun <reified T : Any> KoinComponent.get(): T = coreGet()
