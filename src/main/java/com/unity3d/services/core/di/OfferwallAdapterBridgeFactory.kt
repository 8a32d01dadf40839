package com.unity3d.services.core.di

import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge

import kotlinx.coroutines.CoroutineScope

/**
 * The CoroutineScope is taken from the registry under the name offerwall_scope on every call.
 */
internal class OfferwallAdapterBridgeFactory(private val registry: ServicesRegistry) : Function0<OfferwallAdapterBridge> {
    override fun invoke(): OfferwallAdapterBridge =
        OfferwallAdapterBridge(
            registry.resolveService(ServiceKey("offerwall_scope", CoroutineScope::class))
        )
}
