/*
 * Builds the getter that turns a payload into a universal request and feeds it the shared data
 * getter from the services registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

internal class UniversalRequestForPayLoadFactory(
    private val registry: ServicesRegistry
) : Function0<GetUniversalRequestForPayLoad> {

    /**
     * UniversalRequestSharedDataFactory returns the type resolved here.
     */
    override fun invoke() = AndroidGetUniversalRequestForPayLoad(
        getUniversalRequestSharedData = registry.resolveService(ServiceKey("", GetUniversalRequestSharedData::class))
    )
}
