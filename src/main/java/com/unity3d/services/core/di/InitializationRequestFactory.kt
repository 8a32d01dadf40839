/*
 * Assembles the Android initialization request getter from two registry services: a payload
 * builder and the getter that wraps a payload into a universal request.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

internal class InitializationRequestFactory(
    private val registry: ServicesRegistry
) : Function0<GetInitializationRequest> {
    /**
     * Both lookups run on each invoke, payload getter first.
     */
    override fun invoke() = AndroidGetInitializationRequest(
        getInitializationRequestPayload = registry.resolveService(ServiceKey("", GetInitializationRequestPayload::class)),
        getUniversalRequestForPayLoad = registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class))
    )
}
