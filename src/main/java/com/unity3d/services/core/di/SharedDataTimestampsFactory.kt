/*
 * Supplies the Android shared data timestamps getter, which needs nothing from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetSharedDataTimestamps

internal object SharedDataTimestampsFactory : Function0<GetSharedDataTimestamps> {

    override fun invoke() = AndroidGetSharedDataTimestamps()
}
