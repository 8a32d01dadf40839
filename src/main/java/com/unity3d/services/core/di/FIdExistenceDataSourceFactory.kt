/*
 * Singleton factory that builds an AndroidFIdExistenceDataSource from a fixed, fully qualified
 * Firebase Analytics class name string instead of registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidFIdExistenceDataSource
import com.unity3d.ads.core.data.datasource.FIdExistenceDataSource

internal object FIdExistenceDataSourceFactory : Function0<FIdExistenceDataSource> {
    override fun invoke(): FIdExistenceDataSource =
        AndroidFIdExistenceDataSource(
            "com.google.firebase.analytics.FirebaseAnalytics"
        )
}
