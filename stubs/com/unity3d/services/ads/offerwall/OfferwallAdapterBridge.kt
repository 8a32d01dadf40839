// Stand-in for Unity Ads' OfferwallAdapterBridge: holds the "offerwall_scope" its factory gives it.
package com.unity3d.services.ads.offerwall

import kotlinx.coroutines.CoroutineScope

class OfferwallAdapterBridge(val scope: CoroutineScope)
