// Stand-in for Unity Ads' ISDKDispatchers: the SDK's dispatchers; UnityAdsModule runs the signal scopes on default.
package com.unity3d.services.core.domain

import kotlinx.coroutines.CoroutineDispatcher

interface ISDKDispatchers {
    val default: CoroutineDispatcher
}
