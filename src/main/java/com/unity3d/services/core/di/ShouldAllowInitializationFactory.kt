/*
 * Supplies the ShouldAllowInitialization contract through CommonShouldAllowInitialization, built
 * from five registry lookups: the alternative flow reader, the game ID and test mode change check,
 * a getter and a setter for initialization state, and the game ID validator.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.domain.CheckForGameIdAndTestModeChanges
import com.unity3d.ads.core.domain.CommonShouldAllowInitialization
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.SetInitializationState
import com.unity3d.ads.core.domain.ShouldAllowInitialization
import com.unity3d.ads.core.domain.ValidateGameId

internal class ShouldAllowInitializationFactory(private val registry: ServicesRegistry) : Function0<ShouldAllowInitialization> {
    /**
     * The return type is the interface, so callers depend only on ShouldAllowInitialization. Every
     * argument here is resolved by class alone, none by a named key like default_dispatcher.
     */
    override fun invoke(): ShouldAllowInitialization =
        CommonShouldAllowInitialization(
            registry.resolveService(ServiceKey("", AlternativeFlowReader::class)),
            registry.resolveService(ServiceKey("", CheckForGameIdAndTestModeChanges::class)),
            registry.resolveService(ServiceKey("", GetInitializationState::class)),
            registry.resolveService(ServiceKey("", SetInitializationState::class)),
            registry.resolveService(ServiceKey("", ValidateGameId::class))
        )
}
