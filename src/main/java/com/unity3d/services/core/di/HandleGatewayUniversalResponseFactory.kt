/*
 * Supplies the Android handler for universal gateway responses and wires it to the session and
 * device info repositories from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse

internal class HandleGatewayUniversalResponseFactory(
    private val registry: ServicesRegistry
) : Function0<HandleGatewayUniversalResponse> {
    /**
     * Each invoke constructs a new handler; whether instances are shared depends on how the
     * registry uses this factory.
     */
    override fun invoke() = AndroidHandleGatewayUniversalResponse(
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)),
        deviceInfoRepository = registry.resolveService(ServiceKey("", DeviceInfoRepository::class))
    )
}
