package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlinx.coroutines.k0_2
import kotlinx.coroutines.n0_2
import kotlinx.coroutines.z1_2

internal class ScarSignalsScopeFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<n0_2> {

    /**
     * The names "sdk" and "public_job" choose which k0_2 and z1_2 registrations are passed, so
     * they must match the names used when registering.
     */
    override fun invoke() = module.scarSignalsCoroutineScope(
        dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
        sdkCoroutineScope = registry.resolveService(ServiceKey("sdk", k0_2::class)) as k0_2,
        baseJob = registry.resolveService(ServiceKey("public_job", z1_2::class)) as z1_2
    )
}
