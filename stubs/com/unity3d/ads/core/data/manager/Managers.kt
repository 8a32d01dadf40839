// Stand-ins for Unity Ads' managers that the di factories resolve or build.
package com.unity3d.ads.core.data.manager

import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge

interface OfferwallManager
interface TransactionEventManager

class AndroidOfferwallManager(val offerwallBridge: OfferwallAdapterBridge) : OfferwallManager
