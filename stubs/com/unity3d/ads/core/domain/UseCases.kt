// Stand-ins for Unity Ads' use cases (com.unity3d.ads.core.domain) that the di factories build or resolve:
// each holds what its factory gives it, nothing more.
package com.unity3d.ads.core.domain

import android.content.Context
import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * These interfaces declare no members and the classes below have no behaviour. A use case can be
 * registered, built and resolved here but never run, unlike the SDK's use cases, which do their
 * work through invoke functions.
 */
interface CacheWebViewAssets
interface GetGameId
interface SendDiagnosticEvent
interface TriggerInitializationCompletedRequest
interface GetInitializationRequestPayload
interface GetInitializationState
interface SetInitializationState
interface ValidateGameId
interface CheckForGameIdAndTestModeChanges
interface HandleGatewayInitializationResponse
interface HandleGatewayUniversalResponse
interface GetRequestPolicy
interface GetInitializationCompletedRequest
interface GetInitializationRequest
interface GetLimitedSessionToken
interface GetOpenGLRendererInfo
interface GetSharedDataTimestamps
interface ShouldAllowInitialization
interface GetUniversalRequestForPayLoad
interface GetUniversalRequestSharedData
interface GetWebViewBridgeUseCase

class AndroidGetIsAdActivity(val sessionRepository: SessionRepository)

class AndroidGetLifecycleFlow(val context: Context)

class AndroidHandleFocusCounters(val sessionRepository: SessionRepository, val focusRepository: FocusRepository,
                                 val isAdActivity: AndroidGetIsAdActivity, val defaultDispatcher: CoroutineDispatcher)

class GetCachedAsset(val cacheRepository: CacheRepository, val context: Context, val cacheWebViewAssets: CacheWebViewAssets)

class CommonCheckForGameIdAndTestModeChanges(val getGameId: GetGameId, val sendDiagnosticEvent: SendDiagnosticEvent) :
    CheckForGameIdAndTestModeChanges

class CleanUpWhenOpportunityExpires(val defaultDispatcher: CoroutineDispatcher)

class AndroidHandleGatewayInitializationResponse(
    val transactionEvents: TransactionEventManager,
    val triggerInitializationCompletedRequest: TriggerInitializationCompletedRequest,
    val sessionRepository: SessionRepository,
    val initializationScope: CoroutineScope
) : HandleGatewayInitializationResponse

class AndroidHandleGatewayUniversalResponse(val sessionRepository: SessionRepository, val deviceInfoRepository: DeviceInfoRepository) :
    HandleGatewayUniversalResponse

class GetInitRequestPolicy(val sessionRepository: SessionRepository) : GetRequestPolicy

class GetOperativeEventRequestPolicy(val sessionRepository: SessionRepository) : GetRequestPolicy

class GetOtherRequestPolicy(val sessionRepository: SessionRepository) : GetRequestPolicy

class AndroidGetInitializationCompletedRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad,
                                               val deviceInfoRepository: DeviceInfoRepository) : GetInitializationCompletedRequest

class AndroidGetInitializationRequest(val getInitializationRequestPayload: GetInitializationRequestPayload,
                                      val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad) : GetInitializationRequest

class GetLatestWebViewConfiguration(val webViewConfigurationDataSource: WebviewConfigurationDataSource)

class AndroidGetLimitedSessionToken(val deviceInfoRepository: DeviceInfoRepository, val sessionRepository: SessionRepository,
                                    val mediationRepository: MediationRepository) : GetLimitedSessionToken

class AndroidGetOpenGLRendererInfo(val sessionRepository: SessionRepository) : GetOpenGLRendererInfo

class GetPrivacyUpdateRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad)

class AndroidGetSharedDataTimestamps : GetSharedDataTimestamps

class CommonShouldAllowInitialization(
    val alternativeFlowReader: AlternativeFlowReader,
    val checkForGameIdAndTestModeChanges: CheckForGameIdAndTestModeChanges,
    val getInitializationState: GetInitializationState,
    val setInitializationState: SetInitializationState,
    val validateGameId: ValidateGameId
) : ShouldAllowInitialization

class AndroidGetUniversalRequestForPayLoad(val getUniversalRequestSharedData: GetUniversalRequestSharedData) :
    GetUniversalRequestForPayLoad

class AndroidGetUniversalRequestSharedData(
    val timestamps: GetSharedDataTimestamps,
    val sessionRepository: SessionRepository,
    val deviceInfoRepository: DeviceInfoRepository,
    val getLimitedSessionToken: GetLimitedSessionToken,
    val developerConsentRepository: DeveloperConsentRepository
) : GetUniversalRequestSharedData

class CommonGetWebViewBridgeUseCase(val defaultDispatcher: CoroutineDispatcher, val sendDiagnosticEvent: SendDiagnosticEvent) :
    GetWebViewBridgeUseCase
