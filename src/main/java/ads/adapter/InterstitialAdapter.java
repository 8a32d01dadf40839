/*
 * Chooses an interstitial strategy from a placement key, the network type and the API level, then
 * runs it. selectInsertAdUnit sets loadType, showType, the enable flags and sometimes a fixed ad
 * unit, and loadInsert and showInsert dispatch on those fields, so selection must come first. Each
 * load strategy chains AdOperations.Interstitial loads through wrapper listeners that forward
 * results to the caller's listener and start the next load. handleAdRevenue records a daily flag
 * for fs4502 that the next selection reads.
 */
package ads.adapter;

import android.app.Activity;
import android.os.Build;

import org.json.JSONObject;

import ad.interstitial.AdListener2;
import ad.interstitial.InterstitialLoadListener;
import valderia.ValdeRia;
import valderia.SegmentReporter;
import adutil.AdUtils;
import app.core.CountryUtil;
import app.core.PrefsStore;
import adinfo.AdInfo;
import mediation.max.MaxAdManager;
import operations.AdOperations;

public class InterstitialAdapter extends FullscreenAdapterBase {
    public InterstitialAdapter(Activity activity) {
        super(activity);
    }

    private String placementKey;
    /**
     * Set only for fs4302. While it is set, loadTwo and loadThree drop failures that
     * AdUtils.isAdLoadingError accepts: those failures are neither reported nor followed by
     * loadOne.
     */
    private boolean isPendingFallback = false;
    /**
     * Set by whichever wrapped callback in loadTwoAtSameThenOne starts the fallback load, so that
     * the other callbacks skip theirs. It is volatile so that the write is visible across threads.
     */
    private volatile boolean isLoadingFallback = false;
    /**
     * Cleared once the second-slot load answers, so later loadTwoAtSameThenOne calls load only the
     * first slot.
     */
    private boolean isBiddingEnabled = true;

    /**
     * WIFI, 5G, or 4G on API 28 and up enables triple caching, sets loadType 3 and returns null.
     * 4G below API 28, or 3G/2G on exactly API 30, uses adunit1 with loadType 2, and anything else
     * uses adunit2. For example, 4G on API 27 gives adunit1.
     */
    private String selectAdUnitByWifi(JSONObject jsonObject) {
        String networkType = CountryUtil.getNetworkType(activity);
        int apiLevel = Build.VERSION.SDK_INT;

        if ("WIFI".equals(networkType) || "5G".equals(networkType) || ("4G".equals(networkType) && apiLevel >= Build.VERSION_CODES.P)) {
            MaxAdManager.getInstance().setTripleCacheEnabled(true);
            loadType = 3;
            return null;
        } else if ("4G".equals(networkType) && apiLevel < Build.VERSION_CODES.P || (("3G".equals(networkType) || "2G".equals(networkType)) && apiLevel == Build.VERSION_CODES.R)) {
            loadType = 2;

            return getAdUnitId("adunit1",jsonObject);
        } else {
            loadType = 2;
            return getAdUnitId("adunit2",jsonObject);
        }

    }

    /**
     * Unlike selectAdUnitByWifi, only WIFI takes the triple-cache path. 4G and 5G at any API
     * level, and 3G/2G on API 30, use adunit1, for example 5G on API 26.
     */
    private String selectAdUnitByCarrier(JSONObject jsonObject) {
        String networkType = CountryUtil.getNetworkType(activity);
        int apiLevel = Build.VERSION.SDK_INT;

        if ("WIFI".equals(networkType)) {
            MaxAdManager.getInstance().setTripleCacheEnabled(true);
            loadType = 3;
            return null;
        } else {
            if ("4G".equals(networkType) || "5G".equals(networkType) || (("3G".equals(networkType) || "2G".equals(networkType)) && apiLevel == Build.VERSION_CODES.R)) {
                loadType = 2;
                return getAdUnitId("adunit1",jsonObject);
            } else {
                loadType = 2;
                return getAdUnitId("adunit2",jsonObject);
            }
        }
    }

    /**
     * Starts the first-slot and fallback loads back to back on the same listener, without waiting
     * for either result.
     */
    private void loadOne(final InterstitialLoadListener listener) {
        AdOperations.Interstitial.loadFirst(activity,listener);
        AdOperations.Interstitial.loadFallback(activity,listener);
    }

    /**
     * The second slot, while bidding is enabled, and the first slot load in parallel. The first
     * callback to answer, success or failure, starts the single fallback load guarded by
     * isLoadingFallback.
     */
    private void loadTwoAtSameThenOne(final InterstitialLoadListener listener) {
        if (isBiddingEnabled) {
            AdOperations.Interstitial.loadSecond(activity, new InterstitialLoadListener() {
                @Override
                public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                    listener.onInterstitialLoadFail(adUnitId, errorMsg);
                    isBiddingEnabled = false;

                    if (!isLoadingFallback) {
                        isLoadingFallback = true;
                        AdOperations.Interstitial.loadFallback(activity, listener);
                    }
                }

                @Override
                public void onInterstitialLoadSuccess(AdInfo adInfo) {
                    isBiddingEnabled = false; // 成功也只执行一次
                    listener.onInterstitialLoadSuccess(adInfo);
                    if (!isLoadingFallback) {
                        isLoadingFallback = true;
                        AdOperations.Interstitial.loadFallback(activity, listener);
                    }
                }
            });
        }

        AdOperations.Interstitial.loadFirst(activity, new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                listener.onInterstitialLoadFail(adUnitId, errorMsg);
                if (!isLoadingFallback) {
                    isLoadingFallback = true;
                    AdOperations.Interstitial.loadFallback(activity, listener);
                }
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo adInfo) {
                listener.onInterstitialLoadSuccess(adInfo);
                if (!isLoadingFallback) {
                    isLoadingFallback = true;
                    AdOperations.Interstitial.loadFallback(activity, listener);
                }
            }
        });

        // 兜底加载已开始时，再加载一次兜底广告
        if (isLoadingFallback) {
            AdOperations.Interstitial.loadFallback(activity, listener);
        }
    }

    /**
     * After the first slot answers, success or failure, the result is forwarded and the fallback
     * load starts.
     */
    private void loadOneWithFallback(final InterstitialLoadListener listener) {
        AdOperations.Interstitial.loadFirst(activity, new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                listener.onInterstitialLoadFail(adUnitId, errorMsg);
                AdOperations.Interstitial.loadFallback(activity, listener);
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo adInfo) {
                listener.onInterstitialLoadSuccess(adInfo);
                AdOperations.Interstitial.loadFallback(activity, listener);
            }
        });
    }

    /**
     * A second-slot failure goes straight to the fallback load without being reported. A success
     * is reported and continues with loadOrn.
     */
    private void loadTwoFallback(final InterstitialLoadListener listener) {
        AdOperations.Interstitial.loadSecond(activity,new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                AdOperations.Interstitial.loadFallback(activity, listener);
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo adInfo) {
                listener.onInterstitialLoadSuccess(adInfo);
                loadOrn(listener);
            }
        });
    }

    /**
     * A first-slot failure is not forwarded but replaced by a fallback load. A success is
     * forwarded and ends the chain.
     */
    private void loadOrn(final InterstitialLoadListener listener) {
        AdOperations.Interstitial.loadFirst(activity, new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                AdOperations.Interstitial.loadFallback(activity, listener);
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo adInfo) {
                listener.onInterstitialLoadSuccess(adInfo);
            }
        });
    }

    /**
     * loadTwoThenOne
     */
    private void loadTwo(final InterstitialLoadListener listener) {
        AdOperations.Interstitial.loadSecond(activity,new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                // A failure is forwarded and followed by loadOne, unless isPendingFallback is set
                // and AdUtils.isAdLoadingError accepts the message, in which case nothing happens.
                // A success ends the chain.
                if (!isPendingFallback || !AdUtils.isAdLoadingError(errorMsg)) {
                    listener.onInterstitialLoadFail(adUnitId, errorMsg);
                    loadOne(listener);
                }
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo adInfo) {
                listener.onInterstitialLoadSuccess(adInfo);
            }
        });
    }

    /**
     * Entry point for loadType 5. A third-slot success chains to loadTwo, so a full run goes
     * third, then second, then loadOne. A third-slot failure goes straight to loadOne unless it is
     * suppressed as in loadTwo.
     */
    private void loadThree(final InterstitialLoadListener listener) {
        AdOperations.Interstitial.loadThird(activity,new InterstitialLoadListener() {
            @Override
            public void onInterstitialLoadFail(String adUnitId, String errorMsg) {
                if (!isPendingFallback || !AdUtils.isAdLoadingError(errorMsg)) {
                    listener.onInterstitialLoadFail(adUnitId, errorMsg);
                    loadOne(listener);
                }
            }

            @Override
            public void onInterstitialLoadSuccess(AdInfo adInfo) {
                listener.onInterstitialLoadSuccess(adInfo);
                loadTwo(listener);
            }
        });
    }

    /**
     * corridorType 1 sets a price range and 2 sets corridors, each with ecpmBase and countBase
     * multiplied by the ecpm that handleAdRevenue has already scaled by 1000.
     */
    @Override
    public void reportRevenue(String pbCode, double ecpm) {
        if (corridorType == 1) {
            MaxAdManager.getInstance().setInterstitialPriceRange(pbCode, ecpmBase * ecpm, countBase * ecpm);
        } else if (corridorType == 2) {
            MaxAdManager.getInstance().setInterstitialCorridors(pbCode, ecpmBase * ecpm, countBase * ecpm);
        }

    }

    /**
     * Returns adunit1 from json for some placements and null otherwise, and sets the strategy
     * fields. Fields that the new key does not touch keep earlier values: for example, showType
     * stays 3 after fs3802 is followed by fs3302row.
     */
    public String selectInsertAdUnit(String blockKey, JSONObject json) {
        this.placementKey = blockKey;
        String insertAdUnit;
        switch (blockKey) {
            case "fs3802":
                isLoadEnabled = true;
                isShowEnabled = true;
                insertAdUnit = null;
                this.loadType = 5;//loadThree
                this.showType = 3;
                break;
            case "fs3302row":
                insertAdUnit = selectAdUnitByCarrier(json);
                isLoadEnabled = true;
                isShowEnabled = true;
                break;
            case "fs3302part":
                insertAdUnit = selectAdUnitByWifi(json);
                isLoadEnabled = true;
                isShowEnabled = true;
                break;
            case "fs4102":
                // fs4102, fs4303 and fs4302 return adunit1 only when
                // AdUtils.isFirstOpenWithinTwoDays is false, and fs3803 checks
                // isFirstOpenWithinDay instead.
                if (!AdUtils.isFirstOpenWithinTwoDays()) {
                    insertAdUnit = getAdUnitId("adunit1", json);
                } else {
                    insertAdUnit = null;
                }
                isLoadEnabled = true;
                isShowEnabled = true;
                loadType = 5;//loadThree
                this.showType = 3;
                break;
            case "fs3803":
                insertAdUnit = null;
                if (!AdUtils.isFirstOpenWithinDay()) {
                    insertAdUnit = getAdUnitId("adunit1", json);
                }
                isLoadEnabled = true;
                isShowEnabled = true;
                loadType = 5;//loadThree
                this.showType = 3;
                break;
            case "fs4303":
                insertAdUnit = null;
                if (!AdUtils.isFirstOpenWithinTwoDays()) {
                    insertAdUnit = getAdUnitId("adunit1", json);
                }
                isLoadEnabled = true;
                isShowEnabled = true;
                loadType = 6;//loadTwoFallback
                // fs4303 runs loadTwoFallback with triple caching and leaves showType unchanged.
                MaxAdManager.getInstance().setTripleCacheEnabled(true);
                break;
            case "fs4302":
                if (!AdUtils.isFirstOpenWithinTwoDays()) {
                    insertAdUnit = getAdUnitId("adunit1", json);
                } else
                    insertAdUnit = null;
                isLoadEnabled = true;
                isShowEnabled = true;
                this.loadType = 5;//loadThree
                this.showType = 3;
                //兜底标志
                isPendingFallback = true;
                break;
            case "fs4502":
                insertAdUnit = null;
                isLoadEnabled = true;
                isShowEnabled = true;
                loadType = 1;
                // A first flag of 1 clears the daily flag and returns null. Otherwise adunit1 is
                // returned only after handleAdRevenue has set that flag.
                if (json.optInt("is_first") == 1) {
                    PrefsStore.getInstance().putBoolean("is_insert_current_day_showed_ad", false);

                } else {
                    if (PrefsStore.getInstance().getBoolean("is_insert_current_day_showed_ad", false)) {
                        insertAdUnit = getAdUnitId("adunit1", json);
                    }
                }
                break;
            case "fs4702":
                insertAdUnit = null;
                isLoadEnabled = true;
                isShowEnabled = true;
                loadType = 1;
                // The eCPM tracking mode comes from ValdeRia.handleFirstFlag. adunit1 is returned
                // only when the stored last-session average is positive; otherwise the segment
                // level is reported and null is returned.
                ecpmMode = ValdeRia.handleFirstFlag(json);
                if (PrefsStore.getInstance().getLastSessionAverage() > 0)
                    insertAdUnit = getAdUnitId("adunit1", json);
                else
                    SegmentReporter.reportSegmentLevel();

                break;
            default:
                insertAdUnit = null;
                break;

        }
        return insertAdUnit;
    }

    /**
     * Any loadType other than 1, 2, 3, 5 or 6, such as 4, loads nothing.
     */
    public void loadInsert(final InterstitialLoadListener listener) {
        switch (loadType) {
            case 5:
                loadThree(listener);
                break;
            case 1:
                loadOne(listener);
                break;
            case 2:
                loadOneWithFallback(listener);
                break;
            case 3:
                loadTwoAtSameThenOne(listener);
                break;
            case 6:
                loadTwoFallback(listener);
                break;
        }
    }

    /**
     * showType 3 is set by fs3802, fs4102, fs3803 and fs4302.
     */
    public void showInsert(String adUnit, AdListener2 listener) {
        switch (showType) {
            case 1:
                AdOperations.Interstitial.showStandard(adUnit,activity,listener);
                break;
            case 3:
                AdOperations.Interstitial.showBound(adUnit,activity,listener);
                break;
            default:
                AdOperations.Interstitial.show(adUnit,activity,listener);
                break;
        }

    }

    @Override
    protected String getAdType() {
        return "insert";
    }

    @Override
    public void handleAdRevenue(AdInfo info) {
        super.handleAdRevenue(info);
        // Marks the fs4502 daily flag so that the next selectInsertAdUnit for fs4502 returns
        // adunit1.
        switch (placementKey) {
            case "fs4502":
                PrefsStore.getInstance().putBoolean("is_insert_current_day_showed_ad", true);break;
        }
    }
}
