// Stand-in for Unity Ads' generated protobuf UniversalRequestStore: stored requests by id.
package com.unity3d.ads.datastore

class UniversalRequestStoreOuterClass private constructor() {
    class UniversalRequestStore(val universalRequestMap: Map<String, ByteArray>)
}
