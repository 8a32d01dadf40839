/*
 * Supplies the FIdDataSource interface through its Android implementation, which receives the
 * Context resolved from the ServicesRegistry whenever invoke runs.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.data.datasource.AndroidFIdDataSource
import com.unity3d.ads.core.data.datasource.FIdDataSource

internal class FIdDataSourceFactory(private val registry: ServicesRegistry) : Function0<FIdDataSource> {
    override fun invoke(): FIdDataSource =
        AndroidFIdDataSource(
            registry.resolveService(ServiceKey("", Context::class))
        )
}
