/*
 * Provides the Android OpenGL renderer info getter and hands it the session repository resolved
 * from the services registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetOpenGLRendererInfo
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo

internal class OpenGLRendererInfoFactory(
    private val registry: ServicesRegistry
) : Function0<GetOpenGLRendererInfo> {
    /**
     * The repository is looked up per invoke, as in the other factories here.
     */
    override fun invoke() = AndroidGetOpenGLRendererInfo(
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class))
    )
}
