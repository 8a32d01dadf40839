package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest

import kotlinx.coroutines.CoroutineScope

internal class HandleGatewayInitializationResponseFactory(
    private val registry: ServicesRegistry
) : Function0<HandleGatewayInitializationResponse> {
    /**
     * The scope is the CoroutineScope registered under "init_scope", not one of the other named scopes. The
     * four dependencies resolve in the order listed, so a failing cast stops at the first
     * mismatch.
     */
    override fun invoke() = AndroidHandleGatewayInitializationResponse(
        transactionEvents = registry.resolveService(ServiceKey("", TransactionEventManager::class)),
        triggerInitializationCompletedRequest = registry.resolveService(ServiceKey("", TriggerInitializationCompletedRequest::class)),
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)),
        initializationScope = registry.resolveService(ServiceKey("init_scope", CoroutineScope::class))
    )
}
