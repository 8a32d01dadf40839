// Stand-ins for Unity Ads' repositories that the di factories resolve or build.
package com.unity3d.ads.core.data.repository

import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow
import kotlinx.coroutines.CoroutineDispatcher

interface SessionRepository
interface CacheRepository
interface DeviceInfoRepository
interface MediationRepository
interface DeveloperConsentRepository

class FocusRepository(val getLifecycleFlow: AndroidGetLifecycleFlow, val defaultDispatcher: CoroutineDispatcher)
