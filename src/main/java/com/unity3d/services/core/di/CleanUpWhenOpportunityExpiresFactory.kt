/*
 * Creates a CleanUpWhenOpportunityExpires bound to the CoroutineDispatcher registered under the
 * name default_dispatcher, resolved from the ServicesRegistry on each invoke call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CleanUpWhenOpportunityExpires

import kotlinx.coroutines.CoroutineDispatcher

internal class CleanUpWhenOpportunityExpiresFactory(private val registry: ServicesRegistry) : Function0<CleanUpWhenOpportunityExpires> {
    override fun invoke(): CleanUpWhenOpportunityExpires =
        CleanUpWhenOpportunityExpires(
            registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class))
        )
}
