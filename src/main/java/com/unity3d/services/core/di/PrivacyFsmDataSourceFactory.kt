/*
 * Turns the DataStore registered under privacy_fsm.pb into a ByteStringDataSource by handing it to
 * the module's privacyFsmDataStore method when invoke runs.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore

import com.unity3d.ads.core.data.datasource.ByteStringDataSource

internal class PrivacyFsmDataSourceFactory(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Function0<ByteStringDataSource> {
    override fun invoke(): ByteStringDataSource =
        module.privacyFsmDataStore(
            registry.resolveService(ServiceKey("privacy_fsm.pb", DataStore::class))
        )
}
