/*
 * Provides the CheckForGameIdAndTestModeChanges contract, backed by
 * CommonCheckForGameIdAndTestModeChanges, which is built from a GetGameId and a
 * SendDiagnosticEvent resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CheckForGameIdAndTestModeChanges
import com.unity3d.ads.core.domain.CommonCheckForGameIdAndTestModeChanges
import com.unity3d.ads.core.domain.GetGameId
import com.unity3d.ads.core.domain.SendDiagnosticEvent

internal class CheckForGameIdAndTestModeChangesFactory(private val registry: ServicesRegistry) : Function0<CheckForGameIdAndTestModeChanges> {
    /**
     * The return type is the interface, so callers never depend on the common implementation
     * chosen here.
     */
    override fun invoke(): CheckForGameIdAndTestModeChanges =
        CommonCheckForGameIdAndTestModeChanges(
            registry.resolveService(ServiceKey("", GetGameId::class)),
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class))
        )
}
