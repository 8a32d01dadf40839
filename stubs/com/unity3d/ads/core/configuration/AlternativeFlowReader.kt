// Stand-in for Unity Ads' AlternativeFlowReader: resolved by ShouldAllowInitializationFactory.
package com.unity3d.ads.core.configuration

interface AlternativeFlowReader
