/*
 * Supplies an AndroidGetLifecycleFlow on demand, handing it the Android Context looked up from the
 * ServicesRegistry each time invoke runs.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow

internal class AndroidGetLifecycleFlowFactory(private val registry: ServicesRegistry) : Function0<AndroidGetLifecycleFlow> {
    override fun invoke(): AndroidGetLifecycleFlow =
        AndroidGetLifecycleFlow(
            registry.resolveService(ServiceKey("", Context::class))
        )
}
