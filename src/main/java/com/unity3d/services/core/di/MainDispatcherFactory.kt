package com.unity3d.services.core.di

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Delegates to the module, so the module decides which CoroutineDispatcher is returned.
 */
internal class MainDispatcherFactory(private val module: UnityAdsModule) : Function0<CoroutineDispatcher> {
    override fun invoke(): CoroutineDispatcher =
        module.mainDispatcher()
}
