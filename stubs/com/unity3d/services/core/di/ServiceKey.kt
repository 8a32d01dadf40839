// Stand-in for Unity Ads' ServiceKey: the registry key of one service, a name ("" when unnamed) and its class.
package com.unity3d.services.core.di

import kotlin.reflect.KClass

data class ServiceKey(val named: String, val instanceClass: KClass<*>)
