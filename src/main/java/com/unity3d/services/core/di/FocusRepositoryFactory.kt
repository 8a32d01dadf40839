package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The CoroutineDispatcher is chosen only by its name string, so a wrong name still compiles.
 */
internal class FocusRepositoryFactory(private val registry: ServicesRegistry) : Function0<FocusRepository> {
    override fun invoke(): FocusRepository =
        FocusRepository(
            registry.resolveService(ServiceKey("", AndroidGetLifecycleFlow::class)),
            registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class))
        )
}
