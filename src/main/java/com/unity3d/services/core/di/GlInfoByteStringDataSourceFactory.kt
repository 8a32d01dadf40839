/*
 * Wraps the DataStore registered under the name glinfo.pb in a ByteStringDataSource by passing it
 * to the module's one-argument glInfoDataStore overload.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore

import com.unity3d.ads.core.data.datasource.ByteStringDataSource

internal class GlInfoByteStringDataSourceFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<ByteStringDataSource> {
    override fun invoke(): ByteStringDataSource =
        module.glInfoDataStore(
            registry.resolveService(ServiceKey("glinfo.pb", DataStore::class))
        )
}
