package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import kotlinx.coroutines.j0_2

internal class WebViewBridgeUseCaseFactory(
    private val registry: ServicesRegistry
) : Function0<GetWebViewBridgeUseCase> {
    /**
     * The dispatcher comes from the j0_2 registration named "default_dispatcher". Other j0_2
     * registrations are not considered by this lookup.
     */
    override fun invoke() = CommonGetWebViewBridgeUseCase(
        defaultDispatcher = registry.resolveService(ServiceKey("default_dispatcher", j0_2::class)) as j0_2,
        sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
}
