package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlinx.coroutines.k0_2
import kotlinx.coroutines.n0_2
import kotlinx.coroutines.z1_2

internal class OfferwallSignalsScopeFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<n0_2> {

    /**
     * Uses the same "sdk" and "public_job" keys as ScarSignalsScopeFactory, but passes them as
     * sdkJob and publicJob to the offerwall scope builder.
     */
    override fun invoke() = module.offerwallSignalsCoroutineScope(
        dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
        sdkJob = registry.resolveService(ServiceKey("sdk", k0_2::class)) as k0_2,
        publicJob = registry.resolveService(ServiceKey("public_job", z1_2::class)) as z1_2
    )
}
