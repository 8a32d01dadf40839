/*
 * Builds a GetCachedAsset when invoked, taking its cache repository, Android Context and web view
 * asset cache from the services registry.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CacheWebViewAssets
import com.unity3d.ads.core.domain.GetCachedAsset

internal class CachedAssetFactory(
    private val registry: ServicesRegistry
) : Function0<GetCachedAsset> {
    /**
     * Lookups run in argument order, so a lookup that throws stops the ones after it.
     */
    override fun invoke() = GetCachedAsset(
        cacheRepository = registry.resolveService(ServiceKey("", CacheRepository::class)), 
        context = registry.resolveService(ServiceKey("", Context::class)), 
        cacheWebViewAssets = registry.resolveService(ServiceKey("", CacheWebViewAssets::class))
    )
}
