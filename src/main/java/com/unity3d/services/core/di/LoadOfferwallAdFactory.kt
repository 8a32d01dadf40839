/*
 * Produces a LoadOfferwallAd that works through the OfferwallManager resolved from the
 * ServicesRegistry when invoke is called.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.ads.core.domain.offerwall.LoadOfferwallAd

internal class LoadOfferwallAdFactory(private val registry: ServicesRegistry) : Function0<LoadOfferwallAd> {
    override fun invoke(): LoadOfferwallAd =
        LoadOfferwallAd(
            registry.resolveService(ServiceKey("", OfferwallManager::class))
        )
}
