package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ScarSignalsScopeFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<CoroutineScope> {

    /**
     * The names "sdk" and "public_job" choose which CoroutineExceptionHandler and Job registrations are passed, so
     * they must match the names used when registering.
     */
    override fun invoke() = module.scarSignalsCoroutineScope(
        dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
        sdkJob = registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)),
        publicJob = registry.resolveService(ServiceKey("public_job", Job::class))
    )
}
