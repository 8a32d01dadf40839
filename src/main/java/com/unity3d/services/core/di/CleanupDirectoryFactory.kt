/*
 * Singleton factory with no dependencies that returns a new CleanupDirectory on every call.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.network.domain.CleanupDirectory

internal object CleanupDirectoryFactory : Function0<CleanupDirectory> {
    override fun invoke(): CleanupDirectory =
        CleanupDirectory()
}
