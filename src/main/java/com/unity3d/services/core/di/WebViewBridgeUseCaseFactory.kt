package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import kotlinx.coroutines.CoroutineDispatcher

internal class WebViewBridgeUseCaseFactory(
    private val registry: ServicesRegistry
) : Function0<GetWebViewBridgeUseCase> {
    /**
     * The dispatcher comes from the CoroutineDispatcher registration named "default_dispatcher". Other CoroutineDispatcher
     * registrations are not considered by this lookup.
     */
    override fun invoke() = CommonGetWebViewBridgeUseCase(
        defaultDispatcher = registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)),
        sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class))
    )
}
