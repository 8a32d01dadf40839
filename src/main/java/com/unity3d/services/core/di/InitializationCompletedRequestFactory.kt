package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.domain.AndroidGetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

internal class InitializationCompletedRequestFactory(
    private val registry: ServicesRegistry
) : Function0<GetInitializationCompletedRequest> {
    /**
     * Each call builds a new request object. Both dependencies are looked up by class, and the cast
     * throws if the registration holds another type.
     */
    override fun invoke() = AndroidGetInitializationCompletedRequest(
        getUniversalRequestForPayLoad = registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)),
        deviceInfoRepository = registry.resolveService(ServiceKey("", DeviceInfoRepository::class))
    )
}
