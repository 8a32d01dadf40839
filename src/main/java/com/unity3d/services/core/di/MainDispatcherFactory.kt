package com.unity3d.services.core.di

import kotlinx.coroutines.j0_2

/**
 * Delegates to the module, so the module decides which j0_2 is returned.
 */
internal class MainDispatcherFactory(private val module: UnityAdsModule) : Function0<j0_2> {
    override fun invoke(): j0_2 =
        module.mainDispatcher()
}
