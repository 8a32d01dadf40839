/*
 * Creates the operative event request policy getter from the registry's session repository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOperativeEventRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

/**
 * Exposed as GetRequestPolicy, the same return type as the init and other policy factories.
 */
internal class OperativeEventRequestPolicyFactory(
    private val registry: ServicesRegistry
) : Function0<GetRequestPolicy> {
    override fun invoke() = GetOperativeEventRequestPolicy(
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class))
    )
}
