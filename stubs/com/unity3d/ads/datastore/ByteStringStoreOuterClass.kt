// Stand-in for Unity Ads' generated protobuf ByteStringStore: the bytes one data store file keeps.
package com.unity3d.ads.datastore

class ByteStringStoreOuterClass private constructor() {
    class ByteStringStore(val data: ByteArray)
}
