/*
 * Builds the native configuration ByteStringStore DataStore through the module from the Context
 * and the io_dispatcher CoroutineDispatcher.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataStore

import com.unity3d.ads.datastore.ByteStringStoreOuterClass

import kotlinx.coroutines.CoroutineDispatcher

internal class NativeConfigurationDataStoreFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<DataStore<ByteStringStoreOuterClass.ByteStringStore>> {
    /**
     * No DataMigration is passed here, unlike GlInfoDataStoreFactory. The dispatcher is read by
     * the name io_dispatcher, the same key the glinfo and universal request stores use.
     */
    override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> =
        module.nativeConfigurationDataStore(
            registry.resolveService(ServiceKey("", Context::class)),
            registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class))
        )
}
