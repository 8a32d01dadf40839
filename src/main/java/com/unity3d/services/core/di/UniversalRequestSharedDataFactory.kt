/*
 * Assembles the Android shared data getter for universal requests from five registry services:
 * timestamps, session, device info, limited session token and developer consent.
 * SharedDataTimestampsFactory returns the GetSharedDataTimestamps type resolved here, and
 * LimitedSessionTokenFactory returns the GetLimitedSessionToken type; that factory's own invoke
 * also resolves the session and device info repositories.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetUniversalRequestSharedData
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

internal class UniversalRequestSharedDataFactory(
    private val registry: ServicesRegistry
) : Function0<GetUniversalRequestSharedData> {
    /**
     * Lookups run top to bottom on every invoke.
     */
    override fun invoke() = AndroidGetUniversalRequestSharedData(
        timestamps = registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class)),
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)),
        deviceInfoRepository = registry.resolveService(ServiceKey("", DeviceInfoRepository::class)),
        getLimitedSessionToken = registry.resolveService(ServiceKey("", GetLimitedSessionToken::class)),
        developerConsentRepository = registry.resolveService(ServiceKey("", DeveloperConsentRepository::class))
    )
}
