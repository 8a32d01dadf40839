/*
 * Assembles an AndroidHandleFocusCounters from four services resolved out of the ServicesRegistry
 * when invoke runs, so each of those services must be resolvable by then.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetIsAdActivity
import com.unity3d.ads.core.domain.AndroidHandleFocusCounters

import kotlinx.coroutines.CoroutineDispatcher

internal class AndroidHandleFocusCountersFactory(private val registry: ServicesRegistry) : Function0<AndroidHandleFocusCounters> {
    /**
     * The arguments follow the constructor's order: session, focus, ad-activity check, then the
     * CoroutineDispatcher. The dispatcher is picked by the name default_dispatcher as well as its
     * class.
     */
    override fun invoke(): AndroidHandleFocusCounters =
        AndroidHandleFocusCounters(
            registry.resolveService(ServiceKey("", SessionRepository::class)),
            registry.resolveService(ServiceKey("", FocusRepository::class)),
            registry.resolveService(ServiceKey("", AndroidGetIsAdActivity::class)),
            registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class))
        )
}
