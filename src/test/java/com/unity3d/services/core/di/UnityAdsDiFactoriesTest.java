/*
 * Table-driven test of the 40 di factories in this package. Each Row pairs a factory built from a
 * ServicesRegistry with the ServiceKeys it needs and a check on the service it produces. The test
 * fills a registry with one instance per key, builds the service through invoke, and runs the
 * check, which by default requires every given instance to be held in a field. Then, for each key,
 * it builds from a registry that lacks only that key and expects an IllegalStateException naming
 * the key. instance supplies real objects where a factory or check works with them, and
 * identity-only proxies otherwise.
 */
package com.unity3d.services.core.di;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.datastore.core.DataMigration;
import androidx.datastore.core.DataStore;

import com.unity3d.ads.core.configuration.AlternativeFlowReader;
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource;
import com.unity3d.ads.core.data.manager.OfferwallManager;
import com.unity3d.ads.core.data.manager.TransactionEventManager;
import com.unity3d.ads.core.data.repository.CacheRepository;
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository;
import com.unity3d.ads.core.data.repository.DeviceInfoRepository;
import com.unity3d.ads.core.data.repository.FocusRepository;
import com.unity3d.ads.core.data.repository.MediationRepository;
import com.unity3d.ads.core.data.repository.SessionRepository;
import com.unity3d.ads.core.domain.AndroidGetIsAdActivity;
import com.unity3d.ads.core.domain.AndroidGetLifecycleFlow;
import com.unity3d.ads.core.domain.CacheWebViewAssets;
import com.unity3d.ads.core.domain.CheckForGameIdAndTestModeChanges;
import com.unity3d.ads.core.domain.GetGameId;
import com.unity3d.ads.core.domain.GetInitializationRequestPayload;
import com.unity3d.ads.core.domain.GetInitializationState;
import com.unity3d.ads.core.domain.GetLimitedSessionToken;
import com.unity3d.ads.core.domain.GetSharedDataTimestamps;
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad;
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData;
import com.unity3d.ads.core.domain.SendDiagnosticEvent;
import com.unity3d.ads.core.domain.SetInitializationState;
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest;
import com.unity3d.ads.core.domain.ValidateGameId;
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore;
import com.unity3d.ads.datastore.UniversalRequestStoreOuterClass.UniversalRequestStore;
import com.unity3d.services.ads.offerwall.OfferwallAdapterBridge;
import com.unity3d.services.core.domain.ISDKDispatchers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kotlin.Unit;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The 40 di factories, one table: each builds its service from what the registry resolves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityAdsDiFactoriesTest {

    /**
     * Bytes that GlInfoMigration writes into an empty gl info store. The GlInfoDataStoreFactory
     * row reads them back.
     */
    private static final byte[] GL_INFO = {1, 2, 3};

    /**
     * One module instance is passed to every factory whose constructor takes one.
     */
    private final UnityAdsModule module = new UnityAdsModule();
    /**
     * The application context is returned for Context keys and used to build the lifecycle flow
     * objects.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A key is a name plus a Kotlin class. The one-argument form uses the empty name, so the two
     * dispatcher keys below differ only by name.
     */
    private static ServiceKey key(String name, Class<?> type) {
        return new ServiceKey(name, JvmClassMappingKt.getKotlinClass(type));
    }

    private static ServiceKey key(Class<?> type) {
        return key("", type);
    }

    private static final ServiceKey SESSION = key(SessionRepository.class);
    private static final ServiceKey CONTEXT = key(Context.class);
    private static final ServiceKey DEVICE = key(DeviceInfoRepository.class);
    private static final ServiceKey FOR_PAYLOAD = key(GetUniversalRequestForPayLoad.class);
    /**
     * These two share a type, so instance tells them apart by key equality rather than by class.
     */
    private static final ServiceKey DEFAULT_DISPATCHER = key("default_dispatcher", CoroutineDispatcher.class);
    private static final ServiceKey IO_DISPATCHER = key("io_dispatcher", CoroutineDispatcher.class);
    private static final ServiceKey DISPATCHERS = key(ISDKDispatchers.class);
    private static final ServiceKey SDK = key("sdk", CoroutineExceptionHandler.class);
    private static final ServiceKey PUBLIC_JOB = key("public_job", Job.class);

    /** Default check: the service keeps every instance it was given. */
    private static final BiConsumer<Object, Map<ServiceKey, Object>> HOLDS_ALL = (service, given) -> {
        List<Object> values = new ArrayList<>();
        for (Field f : service.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            try {
                values.add(f.get(service));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        for (Map.Entry<ServiceKey, Object> e : given.entrySet()) {
            // The failure message names the service class and the key whose instance is missing.
            assertTrue(service.getClass().getSimpleName() + " lacks " + e.getKey(),
                    values.stream().anyMatch(v -> v == e.getValue()));
        }
    };

    /** A signal scope runs on the default dispatcher, with the "sdk" handler, under the "public_job" job. */
    private static final BiConsumer<Object, Map<ServiceKey, Object>> SIGNALS_SCOPE = (service, given) -> {
        // The dispatcher must be the one ISDKDispatchers.getDefault returns, and the handler the
        // "sdk" one. Cancelling the given public_job then makes the scope inactive, which holds
        // only if the scope's job is that job or a child of it.
        CoroutineContext ctx = ((CoroutineScope) service).getCoroutineContext();
        assertSame(((ISDKDispatchers) given.get(DISPATCHERS)).getDefault(), ctx.get(ContinuationInterceptor.Key));
        assertSame(given.get(SDK), ctx.get(CoroutineExceptionHandler.Key));
        assertTrue(CoroutineScopeKt.isActive((CoroutineScope) service));
        ((Job) given.get(PUBLIC_JOB)).cancel(null);
        assertFalse(CoroutineScopeKt.isActive((CoroutineScope) service));
    };

    /**
     * A factory turns a registry into a Function0 whose invoke builds the service. keys are the
     * registrations the test supplies in order, and check runs on the built service with the given
     * instances.
     */
    private static final class Row {
        final Function<ServicesRegistry, Function0<?>> factory;
        final List<ServiceKey> keys;
        final BiConsumer<Object, Map<ServiceKey, Object>> check;

        Row(Function<ServicesRegistry, Function0<?>> factory, BiConsumer<Object, Map<ServiceKey, Object>> check,
            ServiceKey... keys) {
            this.factory = factory;
            this.check = check;
            this.keys = Arrays.asList(keys);
        }
    }

    /**
     * Rows made here use HOLDS_ALL; rows with a specific check are built with new Row directly.
     */
    private Row row(Function<ServicesRegistry, Function0<?>> factory, ServiceKey... keys) {
        return new Row(factory, HOLDS_ALL, keys);
    }

    private List<Row> rows() {
        // One entry per factory. Singleton factories (INSTANCE) ignore the registry and list no
        // keys, so only their check runs. Named keys such as "glinfo.pb" must match the names the
        // factory resolves with.
        return Arrays.asList(
                row(AndroidGetIsAdActivityFactory::new, SESSION),
                row(AndroidGetLifecycleFlowFactory::new, CONTEXT),
                row(AndroidHandleFocusCountersFactory::new, SESSION, key(FocusRepository.class),
                        key(AndroidGetIsAdActivity.class), DEFAULT_DISPATCHER),
                row(CachedAssetFactory::new, key(CacheRepository.class), CONTEXT, key(CacheWebViewAssets.class)),
                row(CheckForGameIdAndTestModeChangesFactory::new, key(GetGameId.class), key(SendDiagnosticEvent.class)),
                row(CleanUpWhenOpportunityExpiresFactory::new, DEFAULT_DISPATCHER),
                row(r -> CleanupDirectoryFactory.INSTANCE),
                row(r -> DownloadPriorityQueueFactory.INSTANCE),
                row(FIdDataSourceFactory::new, CONTEXT),
                new Row(r -> FIdExistenceDataSourceFactory.INSTANCE, (service, given) -> assertEquals(
                        "com.google.firebase.analytics.FirebaseAnalytics", field(service, "className"))),
                row(FocusRepositoryFactory::new, key(AndroidGetLifecycleFlow.class), DEFAULT_DISPATCHER),
                row(GetIsOfferwallAdReadyFactory::new, key(OfferwallManager.class)),
                row(r -> new GlInfoByteStringDataSourceFactory(module, r), key("glinfo.pb", DataStore.class)),
                new Row(r -> new GlInfoDataStoreFactory(module, r),
                        (service, given) -> assertArrayEquals(GL_INFO, ((ByteStringStore) read(service)).getData()),
                        CONTEXT, IO_DISPATCHER, key("glinfo", DataMigration.class)),
                row(HandleGatewayInitializationResponseFactory::new, key(TransactionEventManager.class),
                        key(TriggerInitializationCompletedRequest.class), SESSION,
                        key("init_scope", CoroutineScope.class)),
                row(HandleGatewayUniversalResponseFactory::new, SESSION, DEVICE),
                row(InitRequestPolicyFactory::new, SESSION),
                row(OperativeEventRequestPolicyFactory::new, SESSION),
                row(OtherRequestPolicyFactory::new, SESSION),
                row(InitializationCompletedRequestFactory::new, FOR_PAYLOAD, DEVICE),
                row(InitializationRequestFactory::new, key(GetInitializationRequestPayload.class), FOR_PAYLOAD),
                row(LatestWebViewConfigurationFactory::new, key(WebviewConfigurationDataSource.class)),
                row(LimitedSessionTokenFactory::new, DEVICE, SESSION, key(MediationRepository.class)),
                row(LoadOfferwallAdFactory::new, key(OfferwallManager.class)),
                new Row(r -> new MainDispatcherFactory(module), (service, given) -> {
                    // Dispatching to the main dispatcher must not run the block at once. It runs
                    // only after the Robolectric main looper is idled, which shows the work is
                    // posted to the main thread.
                    boolean[] ran = {false};
                    ((CoroutineDispatcher) service).dispatch(EmptyCoroutineContext.INSTANCE, () -> ran[0] = true);
                    assertFalse(ran[0]);
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    assertTrue(ran[0]);
                }),
                row(r -> new NativeConfigurationByteStringDataSourceFactory(module, r),
                        key("native_configuration.pb", DataStore.class)),
                new Row(r -> new NativeConfigurationDataStoreFactory(module, r),
                        (service, given) -> assertEquals(0, ((ByteStringStore) read(service)).getData().length),
                        CONTEXT, IO_DISPATCHER),
                row(OfferwallAdapterBridgeFactory::new, key("offerwall_scope", CoroutineScope.class)),
                row(OfferwallManagerFactory::new, key(OfferwallAdapterBridge.class)),
                new Row(r -> new OfferwallSignalsScopeFactory(module, r), SIGNALS_SCOPE, DISPATCHERS, SDK, PUBLIC_JOB),
                row(OpenGLRendererInfoFactory::new, SESSION),
                row(r -> new PrivacyFsmDataSourceFactory(module, r), key("privacy_fsm.pb", DataStore.class)),
                row(PrivacyUpdateRequestFactory::new, FOR_PAYLOAD),
                new Row(r -> new ScarSignalsScopeFactory(module, r), SIGNALS_SCOPE, DISPATCHERS, SDK, PUBLIC_JOB),
                row(r -> SharedDataTimestampsFactory.INSTANCE),
                row(ShouldAllowInitializationFactory::new, key(AlternativeFlowReader.class),
                        key(CheckForGameIdAndTestModeChanges.class), key(GetInitializationState.class),
                        key(SetInitializationState.class), key(ValidateGameId.class)),
                new Row(r -> new UniversalRequestDataStoreFactory(module, r),
                        (service, given) -> assertTrue(((UniversalRequestStore) read(service)).getUniversalRequestMap().isEmpty()),
                        CONTEXT, IO_DISPATCHER),
                row(UniversalRequestForPayLoadFactory::new, key(GetUniversalRequestSharedData.class)),
                row(UniversalRequestSharedDataFactory::new, key(GetSharedDataTimestamps.class), SESSION, DEVICE,
                        key(GetLimitedSessionToken.class), key(DeveloperConsentRepository.class)),
                row(WebViewBridgeUseCaseFactory::new, DEFAULT_DISPATCHER, key(SendDiagnosticEvent.class)));
    }

    @Test
    public void eachFactoryBuildsItsServiceFromTheRegistryAndFailsWithoutADependency() {
        List<Row> rows = rows();
        // The count guards against a factory being dropped from the table without notice.
        assertEquals(40, rows.size());
        for (Row row : rows) {
            // A LinkedHashMap keeps the key order, both for filling the full registry and for
            // rebuilding the partial ones.
            Map<ServiceKey, Object> given = new LinkedHashMap<>();
            ServicesRegistry registry = new ServicesRegistry();
            for (ServiceKey k : row.keys) {
                given.put(k, instance(k));
                registry.single(k, given.get(k));
            }
            // apply only creates the factory; invoke is what resolves the dependencies and builds
            // the service.
            Object service = row.factory.apply(registry).invoke();
            row.check.accept(service, given);

            // Each key in turn is left out while all the others are registered. The build must
            // throw IllegalStateException mentioning that key. fail throws AssertionError, which
            // this catch does not take, and any other exception also fails the test.
            for (ServiceKey missing : row.keys) {
                ServicesRegistry partial = new ServicesRegistry();
                given.forEach((k, v) -> {
                    if (!k.equals(missing)) partial.single(k, v);
                });
                try {
                    row.factory.apply(partial).invoke();
                    fail(service.getClass().getSimpleName() + " built without " + missing);
                } catch (IllegalStateException expected) {
                    assertTrue(expected.getMessage().contains(missing.toString()));
                }
            }
        }
    }

    private Object instance(ServiceKey k) {
        // The key's Kotlin class is turned back into a Java class so it can be compared with class
        // literals.
        Class<?> type = JvmClassMappingKt.getJavaClass(k.getInstanceClass());
        if (type == Context.class) return app;
        // Dispatchers are chosen by key before any type checks: the default dispatcher is
        // Unconfined, so work runs at once in the calling thread, and the IO key gets
        // Dispatchers.IO.
        if (k.equals(DEFAULT_DISPATCHER)) return Dispatchers.getUnconfined();
        if (k.equals(IO_DISPATCHER)) return Dispatchers.getIO();
        // Each row gets a fresh Job, so SIGNALS_SCOPE can cancel it without touching other rows.
        if (type == Job.class) return JobKt.Job(null);
        if (type == CoroutineExceptionHandler.class) {
            // The handler ignores every error and returns Unit.
            return CoroutineExceptionHandlerKt.CoroutineExceptionHandler((ctx, error) -> Unit.INSTANCE);
        }
        if (type == ISDKDispatchers.class) {
            CoroutineDispatcher dispatcher = Dispatchers.getUnconfined();
            // The lambda implements ISDKDispatchers and returns the Unconfined dispatcher, which
            // SIGNALS_SCOPE compares against through getDefault.
            return (ISDKDispatchers) () -> dispatcher;
        }
        // Only the gl info row registers a DataMigration, so this migration fills that store.
        if (type == DataMigration.class) return new GlInfoMigration();
        // These types get real objects, built from the app context, the Unconfined dispatcher or
        // proxies.
        if (type == AndroidGetIsAdActivity.class) return new AndroidGetIsAdActivity((SessionRepository) proxy(SessionRepository.class));
        if (type == AndroidGetLifecycleFlow.class) return new AndroidGetLifecycleFlow(app);
        if (type == FocusRepository.class) return new FocusRepository(new AndroidGetLifecycleFlow(app), Dispatchers.getUnconfined());
        if (type == OfferwallAdapterBridge.class) return new OfferwallAdapterBridge((CoroutineScope) proxy(CoroutineScope.class));
        // Every other key gets a proxy of its type.
        return proxy(type);
    }

    private static Object proxy(Class<?> type) {
        // The proxy answers equals and hashCode by identity and toString with the simple type
        // name, which keeps registry lookups and the == check in HOLDS_ALL working. Any other call
        // throws UnsupportedOperationException, so a factory that calls into a proxy while
        // building fails its row.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            switch (method.getName()) {
                case "equals": return p == args[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return type.getSimpleName();
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    /**
     * Reads one declared field by name. A reflection failure becomes an AssertionError so the row
     * fails.
     */
    private static Object field(Object service, String name) {
        try {
            Field f = service.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object read(Object store) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> FlowKt.first(((DataStore<Object>) store).getData(), (kotlin.coroutines.Continuation<Object>) cont));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Fills an empty gl info store once. */
    private static final class GlInfoMigration implements DataMigration<ByteStringStore> {
        @Override
        public Object shouldMigrate(ByteStringStore current, kotlin.coroutines.Continuation<? super Boolean> cont) {
            // Returns true only when the stored bytes are empty, so a new store is filled once and
            // a filled one is left alone. It answers directly without suspending.
            return current.getData().length == 0;
        }

        @Override
        public Object migrate(ByteStringStore current, kotlin.coroutines.Continuation<? super ByteStringStore> cont) {
            // Replaces the empty store with one holding the GL_INFO bytes.
            return new ByteStringStore(GL_INFO);
        }

        @Override
        public Object cleanUp(kotlin.coroutines.Continuation<? super Unit> cont) {
            // There is nothing to release, so cleanup just returns Unit.
            return Unit.INSTANCE;
        }
    }
}
