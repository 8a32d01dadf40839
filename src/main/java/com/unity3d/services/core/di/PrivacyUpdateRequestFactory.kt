/*
 * Builds the privacy update request getter on top of the universal request wrapper resolved from
 * the services registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

internal class PrivacyUpdateRequestFactory(
    private val registry: ServicesRegistry
) : Function0<GetPrivacyUpdateRequest> {
    override fun invoke() = GetPrivacyUpdateRequest(
        getUniversalRequestForPayLoad = registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class))
    )
}
