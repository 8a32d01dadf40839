// Stand-ins for Unity Ads' data sources that the di factories and UnityAdsModule build or resolve.
package com.unity3d.ads.core.data.datasource

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore

interface FIdDataSource
interface FIdExistenceDataSource
interface ByteStringDataSource
interface WebviewConfigurationDataSource

class AndroidFIdDataSource(val context: Context) : FIdDataSource

class AndroidFIdExistenceDataSource(val className: String) : FIdExistenceDataSource

class AndroidByteStringDataSource(val dataStore: DataStore<ByteStringStore>) : ByteStringDataSource
