/*
 * Builds the init request policy getter from the registry's session repository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetInitRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

/**
 * Declared as GetRequestPolicy, the same type that the operative event and other policy factories
 * return.
 */
internal class InitRequestPolicyFactory(
    private val registry: ServicesRegistry
) : Function0<GetRequestPolicy> {
    override fun invoke() = GetInitRequestPolicy(
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class))
    )
}
