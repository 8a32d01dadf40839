/*
 * Provides the OfferwallManager interface as an AndroidOfferwallManager around an
 * OfferwallAdapterBridge resolved from the registry. That bridge is the type
 * OfferwallAdapterBridgeFactory constructs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidOfferwallManager
import com.unity3d.ads.core.data.manager.OfferwallManager
import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge

internal class OfferwallManagerFactory(private val registry: ServicesRegistry) : Function0<OfferwallManager> {
    override fun invoke(): OfferwallManager =
        AndroidOfferwallManager(
            registry.resolveService(ServiceKey("", OfferwallAdapterBridge::class))
        )
}
