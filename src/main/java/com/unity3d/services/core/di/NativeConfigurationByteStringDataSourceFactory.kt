/*
 * Adapts the DataStore registered as native_configuration.pb into a ByteStringDataSource through
 * the module's one-argument nativeConfigurationDataStore, so that store must be resolvable when
 * invoke runs.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore

import com.unity3d.ads.core.data.datasource.ByteStringDataSource

internal class NativeConfigurationByteStringDataSourceFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<ByteStringDataSource> {
    override fun invoke(): ByteStringDataSource =
        module.nativeConfigurationDataStore(
            registry.resolveService(ServiceKey("native_configuration.pb", DataStore::class))
        )
}
