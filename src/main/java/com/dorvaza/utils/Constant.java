/*
 * Mutable static fields shared by every part of the process, read and written directly with no
 * locking. They start again at false, empty, zero or null on each process start and hold only what
 * was last put there.
 */
package com.dorvaza.utils;

import com.dorvaza.item.ItemAbout;
import com.dorvaza.item.ItemPage;

import java.util.ArrayList;

/**
 * App-wide settings, filled by LoadAbout from the server's app details.
 */
public class Constant {

    public static final int REQ_AUDIO_DOWNLOAD_PAGE = 101;

    /** Set when something shown on the profile changed elsewhere; the profile redraws on resume. */
    public static boolean isUpdate = false;

    /**
     * Null until set, so readers must check it before use.
     */
    public static ItemAbout itemAbout;
    public static ArrayList<ItemPage> arrayListPages = new ArrayList<>();

    public static boolean isSongDownload = false;
    public static boolean isSubscriptionEnabled = false;
    public static String packageName = "";

    /**
     * Update-prompt settings; all stay off or empty until the app details set them.
     */
    public static boolean showUpdateDialog = false;
    public static String appVersion = "";
    public static String appUpdateMsg = "";
    public static String appUpdateURL = "";
    public static boolean appUpdateCancel = false;

    public static String urlYoutube = "";
    public static String urlInstagram = "";
    public static String urlTwitter = "";
    public static String urlFacebook = "";

    /**
     * Ad identifiers and switches; each is off, empty or 0 until set, so no ad placement is
     * enabled by default.
     */
    public static String publisherAdID = "";
    public static String startappAppId = "";
    public static String wortiseAppId = "";
    public static String unityGameId = "";
    public static String bannerAdID = "";
    public static String interstitialAdID = "";
    public static String nativeAdID = "";
    public static String openAdId = "";
    public static String rewardAdsID = "";
    public static boolean isBannerAd = false;
    public static boolean isInterAd = false;
    public static boolean isNativeAd = false;
    public static boolean isOpenAd = false;
    public static boolean isRewardAd = false;
    public static String bannerAdType = "";
    public static String interstitialAdType = "";
    public static String nativeAdType = "";
    public static String openAdType = "";
    public static String rewardAdType = "";
    public static int nativeAdShow = 0;
    public static int interstitialAdShow = 0;
}
