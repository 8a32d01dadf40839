// Stand-in for Unity Ads' UnityAdsModule: the members the di factories call. The data stores are real
// androidx DataStores over files in the app's files folder; the scopes join the SDK's dispatcher, handler and job.
package com.unity3d.services.core.di

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import com.unity3d.ads.core.data.datasource.AndroidByteStringDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore
import com.unity3d.ads.datastore.UniversalRequestStoreOuterClass.UniversalRequestStore
import com.unity3d.services.core.domain.ISDKDispatchers
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

class UnityAdsModule {

    fun mainDispatcher(): CoroutineDispatcher =
        java.util.concurrent.Executor { Handler(Looper.getMainLooper()).post(it) }.asCoroutineDispatcher()

    fun glInfoDataStore(dataStore: DataStore<ByteStringStore>): ByteStringDataSource = AndroidByteStringDataSource(dataStore)

    fun glInfoDataStore(context: Context, dispatcher: CoroutineDispatcher, fetchGLInfo: DataMigration<ByteStringStore>): DataStore<ByteStringStore> =
        dataStore(context, dispatcher, "glinfo.pb", ByteStringSerializer, listOf(fetchGLInfo))

    fun nativeConfigurationDataStore(dataStore: DataStore<ByteStringStore>): ByteStringDataSource = AndroidByteStringDataSource(dataStore)

    fun nativeConfigurationDataStore(context: Context, dispatcher: CoroutineDispatcher): DataStore<ByteStringStore> =
        dataStore(context, dispatcher, "native_configuration.pb", ByteStringSerializer, emptyList())

    fun privacyFsmDataStore(dataStore: DataStore<ByteStringStore>): ByteStringDataSource = AndroidByteStringDataSource(dataStore)

    fun universalRequestDataStore(context: Context, dispatcher: CoroutineDispatcher): DataStore<UniversalRequestStore> =
        dataStore(context, dispatcher, "universal_request.pb", UniversalRequestSerializer, emptyList())

    fun scarSignalsCoroutineScope(dispatchers: ISDKDispatchers, sdkJob: CoroutineExceptionHandler, publicJob: Job): CoroutineScope =
        CoroutineScope(dispatchers.default + SupervisorJob(publicJob) + sdkJob)

    fun offerwallSignalsCoroutineScope(dispatchers: ISDKDispatchers, sdkJob: CoroutineExceptionHandler, publicJob: Job): CoroutineScope =
        CoroutineScope(dispatchers.default + SupervisorJob(publicJob) + sdkJob)

    private fun <T> dataStore(context: Context, dispatcher: CoroutineDispatcher, fileName: String,
                              serializer: Serializer<T>, migrations: List<DataMigration<T>>): DataStore<T> =
        DataStoreFactory.create(serializer, null, migrations, CoroutineScope(dispatcher + SupervisorJob())) {
            File(context.filesDir, "datastore/$fileName")
        }

    /**
     * Writes the store's bytes as they are and reads the whole file back as data, without the
     * protobuf encoding of the SDK's generated ByteStringStore, so its files and the SDK's differ
     * in format.
     */
    private object ByteStringSerializer : Serializer<ByteStringStore> {
        override val defaultValue = ByteStringStore(ByteArray(0))
        override suspend fun readFrom(input: InputStream) = ByteStringStore(input.readBytes())
        override suspend fun writeTo(t: ByteStringStore, output: OutputStream) = output.write(t.data)
    }

    private object UniversalRequestSerializer : Serializer<UniversalRequestStore> {
        override val defaultValue = UniversalRequestStore(emptyMap())

        /**
         * Files hold an int count, then for each entry a writeUTF key, an int length and the
         * bytes, not the SDK's protobuf encoding. An empty file reads as the empty default, and a
         * key over 65535 encoded bytes makes writeUTF throw.
         */
        override suspend fun readFrom(input: InputStream): UniversalRequestStore {
            val bytes = input.readBytes()
            if (bytes.isEmpty()) return defaultValue
            val data = DataInputStream(bytes.inputStream())
            val map = LinkedHashMap<String, ByteArray>()
            repeat(data.readInt()) { map[data.readUTF()] = ByteArray(data.readInt()).also(data::readFully) }
            return UniversalRequestStore(map)
        }

        override suspend fun writeTo(t: UniversalRequestStore, output: OutputStream) {
            val data = DataOutputStream(output)
            data.writeInt(t.universalRequestMap.size)
            t.universalRequestMap.forEach { (key, value) -> data.writeUTF(key); data.writeInt(value.size); data.write(value) }
            data.flush()
        }
    }
}
