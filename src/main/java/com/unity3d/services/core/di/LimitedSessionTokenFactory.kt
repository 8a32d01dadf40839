package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetLimitedSessionToken
import com.unity3d.ads.core.domain.GetLimitedSessionToken

internal class LimitedSessionTokenFactory(
    private val registry: ServicesRegistry
) : Function0<GetLimitedSessionToken> {
    /**
     * Three repositories are looked up by class on every call. A registration of the wrong type
     * fails the cast with ClassCastException before the token getter is built.
     */
    override fun invoke() = AndroidGetLimitedSessionToken(
        deviceInfoRepository = registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)),
        mediationRepository = registry.resolveService(ServiceKey("", MediationRepository::class))
    )
}
