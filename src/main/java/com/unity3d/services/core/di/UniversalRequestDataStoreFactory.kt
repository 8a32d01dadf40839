/*
 * Builds the UniversalRequestStore DataStore through the module's universalRequestDataStore,
 * giving it the Context and the io_dispatcher CoroutineDispatcher from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataStore

import com.unity3d.ads.datastore.UniversalRequestStoreOuterClass

import kotlinx.coroutines.CoroutineDispatcher

internal class UniversalRequestDataStoreFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<DataStore<UniversalRequestStoreOuterClass.UniversalRequestStore>> {
    /**
     * Its type parameter differs from the ByteStringStore stores, so it cannot stand in for them
     * even though it takes the same two dependencies.
     */
    override fun invoke(): DataStore<UniversalRequestStoreOuterClass.UniversalRequestStore> =
        module.universalRequestDataStore(
            registry.resolveService(ServiceKey("", Context::class)),
            registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class))
        )
}
