/*
 * Creates the request policy getter for other requests from the registry's session repository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOtherRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

internal class OtherRequestPolicyFactory(
    private val registry: ServicesRegistry
) : Function0<GetRequestPolicy> {
    /**
     * Differs from the init and operative event factories only in the policy class it builds.
     */
    override fun invoke() = GetOtherRequestPolicy(
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class))
    )
}
