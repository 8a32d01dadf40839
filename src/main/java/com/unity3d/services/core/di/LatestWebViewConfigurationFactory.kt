/*
 * Builds GetLatestWebViewConfiguration around the web view configuration data source resolved from
 * the services registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration

internal class LatestWebViewConfigurationFactory(
    private val registry: ServicesRegistry
) : Function0<GetLatestWebViewConfiguration> {
    /**
     * The data source is looked up on each invoke, not stored.
     */
    override fun invoke() = GetLatestWebViewConfiguration(
        webViewConfigurationDataSource = registry.resolveService(ServiceKey("", WebviewConfigurationDataSource::class))
    )
}
