/*
 * Decides and carries out what a click on an ad does, and reports the ad's show and close. When
 * openMode is 2, startClickAction downloads the processed URL. For type code "2000" ads it first
 * sends a conversion request and downloads the link that comes back. Any other openMode opens the
 * URL through a URL handler that can follow deep links and fall back to fallbackUrl. Each path
 * reports events through TrackingReporter and AdEventTracker, then calls the optional
 * ClickListener. clickUrl is shared state: performClick writes it, and startClickAction reads it
 * to refuse a second click while that download is still running.
 */
package com.sigmob.sdk.ad;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.sigmob.network.NetworkRequestQueue;
import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.AdFormat;
import com.sigmob.sdk.base.common.DownloadHelper;
import com.sigmob.sdk.base.common.logging.Logger;
import com.sigmob.sdk.base.common.tracking.PointCategory;
import com.sigmob.sdk.base.common.tracking.TrackingReporter;
import com.sigmob.sdk.base.common.tracking.TrackingType;
import com.sigmob.sdk.base.common.util.Intents;
import com.sigmob.sdk.base.common.util.Preconditions;
import com.sigmob.sdk.base.common.util.UrlAction;
import com.sigmob.sdk.base.common.util.UrlHandlerBuilder;
import com.sigmob.sdk.base.common.util.UrlHandlerListener;
import com.sigmob.sdk.base.common.util.UrlResolutionListener;
import com.sigmob.sdk.base.common.util.UrlResolutionTask;
import com.sigmob.sdk.base.exceptions.IntentNotResolvableException;
import com.sigmob.sdk.base.models.AdUnit;
import com.sigmob.sdk.base.network.AdEventTracker;
import com.sigmob.sdk.base.network.GDTConvertListener;
import com.sigmob.sdk.base.network.GDTConvertRequest;
import com.sigmob.sdk.base.network.ImageLoaderHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClickHandler implements Serializable {

    @NonNull
    private final List<TrackingEvent> extraEvents;
    @NonNull
    private final List<TrackingEvent> impressionEvents;
    private final int type;
    private final int behavior;
    /**
     * Only 2 sends clicks to the download path in startClickAction. 3 changes only what happens
     * after a deep link fails on the landing-page path: the fallback is downloaded instead of
     * launched.
     */
    final int openMode;
    /**
     * When non-empty, it replaces the clicked URL on the landing-page path only.
     */
    private final String defaultUrl;
    @Nullable
    final String fallbackUrl;
    @NonNull
    private final List<TrackingEvent> clickEvents;
    @NonNull
    private final UrlResolver urlResolver;
    /**
     * The URL of the most recent download started by performClick. It is null until the first
     * download.
     */
    private String clickUrl;
    /**
     * May be null; every notification checks it first, so a click without a listener still runs
     * fully.
     */
    ClickListener listener;

    /**
     * Null tracker lists become empty lists, so the list fields are never null.
     */
    ClickHandler(int type, int behavior, int openMode, @Nullable String fallbackUrl, @Nullable String defaultUrl, @Nullable List<TrackingEvent> impressionTrackers, @Nullable List<TrackingEvent> clickTrackers, @NonNull UrlResolver urlResolver) {


        if (clickTrackers == null) {
            clickTrackers = new ArrayList<TrackingEvent>();
        }

        if (impressionTrackers == null) {
            impressionTrackers = new ArrayList<TrackingEvent>();
        }

        this.extraEvents = new ArrayList<TrackingEvent>();

        this.type = type;
        this.behavior = behavior;
        this.openMode = openMode;
        this.defaultUrl = defaultUrl;
        this.fallbackUrl = fallbackUrl;
        this.impressionEvents = impressionTrackers;
        this.clickEvents = clickTrackers;
        this.urlResolver = urlResolver;
    }

    /**
     * Shared end of both download paths. It reports the click with is_deeplink "0" under category
     * COMPANION or ENDCARD, sending the download URL as target_url and the caller's targetUrl as
     * the coordinate field. It then starts the download on the application context and reports
     * success.
     */
    private void performClick(Context context, AdUnit ad, String videoUrl, String targetUrl, boolean isCompanion) {
        if (isCompanion) {

            trackEvent(PointCategory.CLICK.getValue(), PointCategory.COMPANION.getValue(), ad, ad.getRequestId(), "0", videoUrl, targetUrl);
            trackCompanionClick(ad);
        } else {
            trackEvent(PointCategory.CLICK.getValue(), PointCategory.ENDCARD.getValue(), ad, ad.getRequestId(), "0", videoUrl, targetUrl);
            trackClick(ad);
        }
        // Must be stored before the next click reaches startClickAction, which checks this URL to
        // tell whether a download is already running.
        clickUrl = videoUrl;
        DownloadHelper.startDownload(context.getApplicationContext(), videoUrl, ad);
        if (listener != null) listener.onSuccess();
    }

    /**
     * Reports only the URL that was finally opened, under the given subcategory, with no platform
     * or deeplink fields.
     */
    private void trackFinalUrl(String subcategory, AdUnit ad, String requestId, String targetDeeplinkUrl) {

        TrackingReporter reporter = TrackingReporter.getInstance();

        Map<String, String> map = new HashMap<>();
        map.put("final_url", targetDeeplinkUrl);

        reporter.report(ad, TrackingType.SIGMOB_TRACKING, AdFormat.REWARDED_VIDEO, requestId, subcategory, map);
    }


    private void trackEndcardEvent(String subcategory, AdUnit ad, String requestId, String isdeeplink, String targeturl, String coordinate) {
        trackEvent(subcategory, PointCategory.ENDCARD.getValue(), ad, requestId, isdeeplink, targeturl, coordinate);
    }

    /**
     * Despite the parameter names, callers pass the click or close point as subcategory and the
     * page (ENDCARD or COMPANION) as category. Null isdeeplink or targeturl are stored as null map
     * values; coordinate is left out entirely when null or empty.
     */
    final void trackEvent(String subcategory, String category, AdUnit ad, String requestId, String isdeeplink, String targeturl, String coordinate) {

        TrackingReporter reporter = TrackingReporter.getInstance();

        Map<String, String> map = new HashMap<>();
        map.put("sub_category", subcategory);
        map.put("platform", "sigmob");
        map.put("is_deeplink", isdeeplink);
        map.put("target_url", targeturl);
        if (!TextUtils.isEmpty(coordinate)) {
            map.put("coordinate", coordinate);
        }
        reporter.report(ad, TrackingType.SIGMOB_TRACKING, AdFormat.REWARDED_VIDEO, requestId, category, map);

    }

    /**
     * Reports the click at once, then hands videoUrl to a URL handler that supports ignoring
     * about: URLs, opening a browser or following a deep link, with no in-app browser. Example: a
     * followed deep link is reported with is_deeplink "1" and the original URL. A browser open is
     * reported with "0" and the URL the handler actually used.
     */
    private void openLandingPage(final AdUnit ad, final Context context, final String videoUrl, final String targetUrl, final boolean isCompanion) {

        if (isCompanion) {
            trackCompanionClick(ad);
        } else {
            trackClick(ad);
        }
        final String category = PointCategory.ENDCARD.getValue();
        // On this path the reporting category is COMPANION for companion clicks and ENDCARD
        // otherwise.
        final String subcategory = isCompanion ? PointCategory.COMPANION.getValue() : category;

        new UrlHandlerBuilder()
                .withSupportedUrlActions(UrlAction.IGNORE_ABOUT_SCHEME, UrlAction.OPEN_WITH_BROWSER, UrlAction.FOLLOW_DEEP_LINK)
                .withResultListener(new UrlHandlerListener() {
                    @Override
                    public void onUrlHandled(@NonNull String url, @NonNull UrlAction urlAction) {

                        Logger.log("urlHandlingFailed: " + urlAction.name() + " url: " + url);

                        // The opened URL is reported unless the ad's settings turn target-URL
                        // tracking off; the builder below gets the same flag.
                        if (!ad.getAdSetting().targetUrlTrackingDisabled) {
                            trackFinalUrl(PointCategory.TARGET_URL.getValue(), ad, ad.getRequestId(), url);
                        }


                        if (UrlAction.FOLLOW_DEEP_LINK == urlAction) {
                            AdEventTracker.track(ad, AdEvent.AD_OPEN_DEEPLINK);
                            trackEvent(PointCategory.CLICK.getValue(), subcategory, ad, ad.getRequestId(), "1", videoUrl, targetUrl);
                        } else {
                            trackEvent(PointCategory.CLICK.getValue(), subcategory, ad, ad.getRequestId(), "0", url, targetUrl);
                        }
                        if (listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onUrlHandleFailed(@NonNull String url, @NonNull UrlAction urlAction) {

                        Logger.log("urlHandlingFailed: " + urlAction.name() + " url: " + url);

                        if (!ad.getAdSetting().targetUrlTrackingDisabled) {
                            trackFinalUrl(PointCategory.TARGET_URL.getValue(), ad, ad.getRequestId(), url);
                        }

                        if (UrlAction.FOLLOW_DEEP_LINK == urlAction) {

                            // This local shadows the field: it is the field's fallbackUrl after
                            // the ad's UrlProcessor has run on it.
                            final String fallbackUrl = ad.getUrlProcessor().process(ClickHandler.this.fallbackUrl);
                            trackEvent(PointCategory.CLICK.getValue(), subcategory, ad, ad.getRequestId(), "1", fallbackUrl, targetUrl);
                            // In openMode 3 the fallback is downloaded; performClick calls the
                            // listener's onSuccess.
                            if (openMode == 3) {
                                performClick(context, ad, fallbackUrl, targetUrl, isCompanion);
                            } else {

                                // Resolves the fallback URL. On success the resolved URL is
                                // launched; on failure the raw fallback URL is launched. Either
                                // way, the listener gets onFailure only if no activity can handle
                                // the URI.
                                UrlResolutionTask.getResolvedUrl(fallbackUrl, new UrlResolutionListener() {
                                    @Override
                                    public void onSuccess(@NonNull String url) {

                                        if (!ad.getAdSetting().targetUrlTrackingDisabled) {
                                            trackFinalUrl(PointCategory.TARGET_URL.getValue(), ad, ad.getRequestId(), url);
                                        }

                                        try {
                                            Intents.launchUri(context.getApplicationContext(), Uri.parse(url));
                                            if (listener != null) listener.onSuccess();
                                        } catch (IntentNotResolvableException e) {
                                            e.printStackTrace();
                                            if (listener != null) listener.onFailure();
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull String url, @Nullable Throwable e) {


                                        if (!ad.getAdSetting().targetUrlTrackingDisabled) {
                                            trackFinalUrl(PointCategory.TARGET_URL.getValue(), ad, ad.getRequestId(), fallbackUrl);
                                        }

                                        try {
                                            Intents.launchUri(context.getApplicationContext(), Uri.parse(fallbackUrl));
                                            if (listener != null) listener.onSuccess();
                                        } catch (IntentNotResolvableException e1) {
                                            e1.printStackTrace();
                                            if (listener != null) listener.onFailure();
                                        }
                                    }
                                });
                            }
                        } else {
                            // A failure that was not a deep link has no fallback, so the click is
                            // reported as a failure.
                            trackEvent(PointCategory.CLICK.getValue(), subcategory, ad, ad.getRequestId(), "0", url, targetUrl);
                            if (listener != null) listener.onFailure();
                        }
                    }
                }).withoutInternalBrowser()
                .withTargetUrlTrackingDisabled(ad.getAdSetting().targetUrlTrackingDisabled)
                .build()
                .handleUrl(context, videoUrl);
    }

    public UrlResolver getUrlResolver() {
        return urlResolver;
    }

    /**
     * Cancels any conversion request still queued under the "GDTRequestConvert" tag that
     * startClickAction sets. It then reports AD_CLOSE and an endcard close point with no deeplink
     * flag, URL or coordinate. reason is not read.
     */
    public void onClose(@NonNull Context context, int reason, AdUnit ad) {


        Preconditions.checkNotNull(context);


        NetworkRequestQueue requestQueue = ImageLoaderHolder.getRequestQueue();
        if (requestQueue != null) requestQueue.cancelAll("GDTRequestConvert");
        AdEventTracker.track(ad, AdEvent.AD_CLOSE);

        this.trackEndcardEvent(PointCategory.CLOSE.getValue(), ad, ad.getRequestId(), null, null, null);

    }

    /**
     * Unlike onClose, the request id comes from the caller instead of from the ad.
     */
    public void onShow(@NonNull Context context, int reason, AdUnit ad, String requestId) {


        Preconditions.checkNotNull(context);
        AdEventTracker.track(ad, AdEvent.AD_SHOW);
        this.trackEndcardEvent("show", ad, requestId, null, null, null);

    }

    /**
     * urlResolver picks the URL from fallbackUrl and videoUrl. An empty result ends the click
     * silently, with no tracking and no listener call.
     */
    public void onClick(@NonNull Context context, @Nullable String videoUrl, @Nullable boolean isCompanion, AdUnit ad, String targetUrl) {
        Preconditions.checkNotNull(context);

        String url = urlResolver.resolve(fallbackUrl, videoUrl);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.toLowerCase().startsWith("sigmobad://download")) {
            url = fallbackUrl;
        }
        this.startClickAction(context, url, isCompanion, ad, targetUrl);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void trackCompanionClick(AdUnit ad) {
        AdEventTracker.track(ad, AdEvent.AD_COMPANION_CLICK);
    }

    /**
     * Entry for both click paths. onClick reaches it after resolving the URL, and callers may also
     * call it directly.
     */
    public void startClickAction(@NonNull Context context, @Nullable String videoUrl, @Nullable boolean isCompanion, AdUnit ad, String targetUrl) {

        if (openMode == 2) {


            // While the previous download is still in progress, the click only shows a long toast
            // and returns, without tracking or a listener call. Any error from the toast is
            // swallowed so the click cannot crash.
            if (DownloadHelper.isDownloading(context, clickUrl)) {
                try {

                    Toast.makeText(context, "当前正在努力下载，请稍等", Toast.LENGTH_LONG).show();
                } catch (Throwable e) {

                }
                return;
            }

            String urlResult = ad.getUrlProcessor().process(videoUrl);

            // Ads with this type code need a conversion request first. Its success callback
            // downloads the returned dstLink; its error only reports a download-start error, with
            // no listener call.
            if (ad.getTypeCode().equals("2000")) {

                GDTConvertRequest request = new GDTConvertRequest(urlResult, new GDTConvertListener() {
                    @Override
                    public void onSuccess(String clickId, String dstLink) {
                        performClick(context, ad, dstLink, targetUrl, isCompanion);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        DownloadHelper.reportDownloadError(ad, PointCategory.DOWNLOAD_START.getValue(), error.getMessage());
                    }
                }, 1);

                NetworkRequestQueue requestQueue = ImageLoaderHolder.getRequestQueue();
                // Without a request queue the conversion cannot be sent, so the download is
                // reported as failed and nothing starts.
                if (requestQueue == null) {
                    DownloadHelper.reportDownloadError(ad, PointCategory.DOWNLOAD_START.getValue(), "request queue is null");
                    return;
                }
                // The tag lets onClose cancel this request if the ad closes first.
                request.setTag("GDTRequestConvert");


                requestQueue.add(request);

            } else {

                this.performClick(context, ad, urlResult, targetUrl, isCompanion);
            }


        } else {


            // On the landing-page path defaultUrl wins over the clicked URL. The chosen URL then
            // goes through the ad's UrlProcessor.
            if (!TextUtils.isEmpty(this.defaultUrl)) {
                videoUrl = this.defaultUrl;
            }

            this.openLandingPage(ad, context, ad.getUrlProcessor().process(videoUrl), targetUrl, isCompanion);
        }
    }

    public void trackClick(AdUnit ad) {

        AdEventTracker.track(ad, AdEvent.AD_CLICK);

    }



}
