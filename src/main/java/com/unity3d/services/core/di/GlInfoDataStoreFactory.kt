/*
 * Creates the glinfo ByteStringStore DataStore through the module from three registry lookups: the
 * Context, the io_dispatcher CoroutineDispatcher and the DataMigration named glinfo.
 */
package com.unity3d.services.core.di

import android.content.Context

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore

import com.unity3d.ads.datastore.ByteStringStoreOuterClass

import kotlinx.coroutines.CoroutineDispatcher

internal class GlInfoDataStoreFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<DataStore<ByteStringStoreOuterClass.ByteStringStore>> {
    /**
     * Unlike the native configuration store, this one also takes a DataMigration, so that
     * migration must be resolvable before the store is built.
     */
    override fun invoke(): DataStore<ByteStringStoreOuterClass.ByteStringStore> =
        module.glInfoDataStore(
            registry.resolveService(ServiceKey("", Context::class)),
            registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)),
            registry.resolveService(ServiceKey("glinfo", DataMigration::class))
        )
}
