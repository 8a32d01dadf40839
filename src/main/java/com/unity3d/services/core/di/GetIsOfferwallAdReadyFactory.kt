/*
 * Builds a GetIsOfferwallAdReady around an OfferwallManager resolved from the ServicesRegistry,
 * the same type LoadOfferwallAdFactory resolves for LoadOfferwallAd.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.domain.offerwall.GetIsOfferwallAdReady

internal class GetIsOfferwallAdReadyFactory(private val registry: ServicesRegistry) : Function0<GetIsOfferwallAdReady> {
    override fun invoke(): GetIsOfferwallAdReady =
        GetIsOfferwallAdReady(
            registry.resolveService(ServiceKey("", OfferwallManager::class))
        )
}
