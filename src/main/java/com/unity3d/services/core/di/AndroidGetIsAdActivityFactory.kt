/*
 * Builds an AndroidGetIsAdActivity as a zero-argument function, taking its one SessionRepository
 * dependency from the ServicesRegistry each time invoke is called.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetIsAdActivity

internal class AndroidGetIsAdActivityFactory(private val registry: ServicesRegistry) : Function0<AndroidGetIsAdActivity> {
    override fun invoke(): AndroidGetIsAdActivity =
        AndroidGetIsAdActivity(
            registry.resolveService(ServiceKey("", SessionRepository::class))
        )
}
