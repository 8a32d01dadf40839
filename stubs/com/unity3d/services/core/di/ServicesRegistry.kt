// Stand-in for Unity Ads' ServicesRegistry: a map from ServiceKey to a registered instance or to a factory
// that builds the service each time it is resolved.
package com.unity3d.services.core.di

class ServicesRegistry {
    private val services = HashMap<ServiceKey, Any>()
    private val factories = HashMap<ServiceKey, Function0<*>>()

    fun single(key: ServiceKey, instance: Any) {
        services[key] = instance
    }

    fun factory(key: ServiceKey, factory: Function0<*>) {
        factories[key] = factory
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> resolveService(key: ServiceKey): T =
        (services[key] ?: factories[key]?.invoke()
            ?: throw IllegalStateException("No service registered for $key")) as T
}
