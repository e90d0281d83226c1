/*
 * Fetches the app's configuration from the server, copies it into static fields of Constant, and
 * reports the outcome through AboutListener. doWork runs a BackgroundTask. onPreExecute calls
 * onStart. doInBackground posts the request and reads each entry of the ONLINE_MP3_APP array into
 * update settings, social links, ad settings, the about item and the page list. onPostExecute
 * calls onEnd with "1" when parsing finished without an exception and "0" otherwise.
 */
package com.dorvaza.asyncTask;

import android.content.Context;

import com.dorvaza.interfaces.AboutListener;
import com.dorvaza.item.ItemAbout;
import com.dorvaza.item.ItemPage;
import com.dorvaza.utils.BackgroundTask;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.JsonUtils;
import com.dorvaza.utils.Methods;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadAbout {

    AboutListener aboutListener;
    /**
     * message and verifyStatus are passed to onEnd as they are. Nothing in doWork assigns them, so
     * onEnd always receives "" and "0".
     */
    String message = "";
    String verifyStatus = "0";
    Methods methods;

    public LoadAbout(Context context, AboutListener aboutListener) {
        this.aboutListener = aboutListener;
        // Methods is built from the context and is used only to build the request body in
        // doInBackground.
        methods = new Methods(context);
    }

    public void doWork() {
        new BackgroundTask() {
            @Override
            public void onPreExecute() {
                aboutListener.onStart();
            }

            @Override
            public boolean doInBackground() {
                try {
                    // The body comes from getAPIRequest with the same URL, a 0, a run of empty
                    // strings and null. A network failure or a reply that is not a JSON object
                    // throws into the catch, and the task yields false.
                    String json = JsonUtils.okhttpPost("https://app.example/api/v1/app_details", methods.getAPIRequest("https://app.example/api/v1/app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
                    JSONObject mainJson = new JSONObject(json);
                    // A missing ONLINE_MP3_APP key is not treated as an error: no Constant field
                    // is touched and the task still returns true.
                    if (mainJson.has("ONLINE_MP3_APP")) {
                        JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
                        JSONObject object;
                        // Every entry writes the same static fields, so with two entries the
                        // second one's values remain. The page list is also cleared per entry, so
                        // it ends up holding only the last entry's pages.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            object = jsonArray.getJSONObject(i);

                            // getString throws JSONException when a key is absent, which ends the
                            // loop in the catch. Constant fields assigned before that point keep
                            // their new values.
                            String name = object.getString("app_name");
                            String logo = object.getString("app_logo");
                            String version = object.getString("app_version");
                            String company = object.getString("app_company");
                            String contact = object.getString("app_contact");
                            String email = object.getString("app_email");
                            String website = object.getString("app_website");
                            // parseBoolean is true only for "true" in any letter case, so a value
                            // such as "1" gives false.
                            Constant.isSongDownload = Boolean.parseBoolean(object.getString("song_download"));
                            Constant.isSubscriptionEnabled = Boolean.parseBoolean(object.getString("subscription_on_off"));
                            Constant.packageName = object.getString("app_package_name");

                            // These two flags use getBoolean, which accepts a JSON boolean or the
                            // text "true"/"false" and throws on anything else, such as "1".
                            Constant.showUpdateDialog = object.getBoolean("app_update_hide_show");
                            Constant.appVersion = object.getString("app_update_version_code");
                            Constant.appUpdateMsg = object.getString("app_update_desc");
                            Constant.appUpdateURL = object.getString("app_update_link");
                            Constant.appUpdateCancel = object.getBoolean("app_update_cancel_option");

                            Constant.urlYoutube = object.getString("youtube_link");
                            Constant.urlInstagram = object.getString("instagram_link");
                            Constant.urlTwitter = object.getString("twitter_link");
                            Constant.urlFacebook = object.getString("facebook_link");

                            // Only the first ads_list entry is read; any later entries are
                            // ignored.
                            JSONArray jsonArrayAds = object.getJSONArray("ads_list");
                            if (jsonArrayAds.length() > 0) {
                                JSONObject jsonObjAds = jsonArrayAds.getJSONObject(0);
                                JSONObject jsonObjAdsSub = jsonObjAds.getJSONObject("ads_info");

                                // The network name decides which app-id field receives
                                // publisher_id. A name with no matching case skips the switch, but
                                // the banner and interstitial settings below are still read.
                                switch (jsonObjAds.getString("ads_name")) {
                                    case "Admob":
                                    case "Facebook":
                                        Constant.publisherAdID = jsonObjAdsSub.getString("publisher_id");
                                        break;
                                    case "StartApp":
                                        Constant.startappAppId = jsonObjAdsSub.getString("publisher_id");
                                        break;
                                    case "Wortise":
                                        Constant.wortiseAppId = jsonObjAdsSub.getString("publisher_id");
                                        break;
                                    case "Unity Ads":
                                        Constant.unityGameId = jsonObjAdsSub.getString("publisher_id");
                                        break;
                                }

                                Constant.bannerAdID = jsonObjAdsSub.getString("banner_id");
                                Constant.interstitialAdID = jsonObjAdsSub.getString("interstitial_id");

                                // An on/off flag is true only for the exact string "1"; "0",
                                // "true" or "" all give false.
                                Constant.isBannerAd = jsonObjAdsSub.getString("banner_on_off").equals("1");
                                Constant.isInterAd = jsonObjAdsSub.getString("interstitial_on_off").equals("1");

                                // The single network name becomes the type for banner,
                                // interstitial, open and reward ads alike.
                                Constant.bannerAdType = jsonObjAds.getString("ads_name");
                                Constant.interstitialAdType = jsonObjAds.getString("ads_name");
                                Constant.openAdType = jsonObjAds.getString("ads_name");
                                Constant.rewardAdType = jsonObjAds.getString("ads_name");

                                // The native, open and reward blocks are optional and are read
                                // only when their key is present.
                                if (jsonObjAdsSub.has("native_id")) {
                                    Constant.nativeAdID = jsonObjAdsSub.getString("native_id");
                                    Constant.isNativeAd = jsonObjAdsSub.getString("native_on_off").equals("1");
                                    // parseInt throws NumberFormatException on a non-numeric
                                    // position, which the catch turns into a false result.
                                    Constant.nativeAdShow = Integer.parseInt(jsonObjAdsSub.getString("native_position"));
                                    Constant.nativeAdType = jsonObjAds.getString("ads_name");
                                }

                                if (jsonObjAdsSub.has("open_ads_id")) {
                                    Constant.openAdId = jsonObjAdsSub.getString("open_ads_id");
                                    Constant.isOpenAd = jsonObjAdsSub.getString("open_ads_on_off").equals("1");
                                }

                                // The reward block is keyed on its on/off flag, yet it also
                                // requires reward_video_ads_id to exist, or getString throws.
                                if (jsonObjAdsSub.has("reward_video_ads_on_off")) {
                                    Constant.rewardAdsID = jsonObjAdsSub.getString("reward_video_ads_id");
                                    Constant.isRewardAd = jsonObjAdsSub.getString("reward_video_ads_on_off").equals("1");
                                }

                                // interstitial_clicks is required for every ads entry and must
                                // parse as an int, for example "3" gives 3.
                                Constant.interstitialAdShow = Integer.parseInt(jsonObjAdsSub.getString("interstitial_clicks"));
                            } else {
                                // With an empty ads list, banner, interstitial and native ads are
                                // switched off. Open and reward ad flags keep whatever value they
                                // held before.
                                Constant.isBannerAd = false;
                                Constant.isInterAd = false;
                                Constant.isNativeAd = false;
                            }

                            // The about item is created before the pages are read, so that page
                            // "1" can overwrite its description.
                            Constant.itemAbout = new ItemAbout(name, logo, "desc", version, company, contact, email, website);

                            JSONArray jsonArrayPages = object.getJSONArray("page_list");
                            // The list is cleared before it is refilled, so repeated doWork calls
                            // do not accumulate duplicate pages.
                            Constant.arrayListPages.clear();
                            for (int j = 0; j < jsonArrayPages.length(); j++) {
                                JSONObject obj = jsonArrayPages.getJSONObject(j);

                                String pageId = obj.getString("page_id");
                                String pageDesc = obj.getString("page_content");

                                // page "1" carries the app description rather than a separate page
                                if (!pageId.equals("1")) {
                                    // page_title is read only for pages other than "1", so page
                                    // "1" needs no title.
                                    String pageTitle = obj.getString("page_title");
                                    Constant.arrayListPages.add(new ItemPage(pageId, pageTitle, pageDesc));
                                } else {
                                    Constant.itemAbout.setAppDesc(pageDesc);
                                }
                            }
                        }
                    }
                    // True means only that no exception occurred, not that the server reported any
                    // particular status.
                    return true;
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                aboutListener.onEnd(result ? "1" : "0", verifyStatus, message);
            }
        }.execute();
    }
}
