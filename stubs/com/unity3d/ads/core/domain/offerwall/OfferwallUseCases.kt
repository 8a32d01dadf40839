// Stand-ins for Unity Ads' offerwall use cases: each holds the OfferwallManager its factory gives it.
package com.unity3d.ads.core.domain.offerwall

import com.unity3d.ads.core.data.manager.OfferwallManager

class GetIsOfferwallAdReady(val offerwallManager: OfferwallManager)

class LoadOfferwallAd(val offerwallManager: OfferwallManager)
