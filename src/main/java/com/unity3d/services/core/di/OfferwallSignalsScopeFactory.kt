package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class OfferwallSignalsScopeFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<CoroutineScope> {

    /**
     * Uses the same "sdk" and "public_job" keys as ScarSignalsScopeFactory, passed the same way, as
     * sdkJob and publicJob, to the offerwall scope builder.
     */
    override fun invoke() = module.offerwallSignalsCoroutineScope(
        dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
        sdkJob = registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)),
        publicJob = registry.resolveService(ServiceKey("public_job", Job::class))
    )
}
