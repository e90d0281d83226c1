/*
 * Every instance opens the same private preferences file named setting, so a value written through
 * one instance is read by any other. Writes use apply, which updates memory at once and saves to
 * disk later. The getters fall back to false or "" when a key is absent.
 */
package com.dorvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user and their subscription plan, kept in the app's SharedPreferences.
 */
public class SharedPref {

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public void setLoginDetails(String userId, String name, String email, String mobile, String image) {
        // Login marks the session and the id in one edit; name, email, mobile and image then
        // follow as four more separate edits.
        sharedPreferences.edit().putBoolean("isLogged", true).putString("user_id", userId).apply();
        setUserName(name);
        setUserEmail(email);
        setUserMobile(mobile);
        setUserImage(image);
    }

    /** Ends the session: the user and the stored plan are cleared. */
    public void setLogout() {
        // clear removes every key in the file, so isLogged turns false and the plan flags and
        // strings go back to their defaults.
        sharedPreferences.edit().clear().apply();
    }

    public boolean isLogged() {
        // False until setLoginDetails runs, and false again after setLogout.
        return sharedPreferences.getBoolean("isLogged", false);
    }

    public String getUserID() {
        return sharedPreferences.getString("user_id", "");
    }

    public String getUserName() {
        return sharedPreferences.getString("name", "");
    }

    public void setUserName(String name) {
        sharedPreferences.edit().putString("name", name).apply();
    }

    public String getUserEmail() {
        return sharedPreferences.getString("email", "");
    }

    public void setUserEmail(String email) {
        sharedPreferences.edit().putString("email", email).apply();
    }

    public void setUserMobile(String mobile) {
        sharedPreferences.edit().putString("mobile", mobile).apply();
    }

    public String getUserImage() {
        return sharedPreferences.getString("image", "");
    }

    public void setUserImage(String image) {
        sharedPreferences.edit().putString("image", image).apply();
    }

    public void setSubscriptionDetails(boolean isSubscribed, String planId, String planName, String planAmount,
                                       String expireOn, String deviceLimit, boolean isAdsOn, boolean isDownloadOn) {
        // All eight plan values go in one edit, so they are applied together.
        sharedPreferences.edit()
                .putBoolean("isSubscribed", isSubscribed)
                .putString("plan_id", planId)
                .putString("plan_name", planName)
                .putString("plan_amount", planAmount)
                .putString("plan_expire_on", expireOn)
                .putString("plan_device_limit", deviceLimit)
                .putBoolean("plan_ads_on", isAdsOn)
                .putBoolean("plan_download_on", isDownloadOn)
                .apply();
    }

    /**
     * False both when never set and after logout.
     */
    public boolean getIsSubscribed() {
        return sharedPreferences.getBoolean("isSubscribed", false);
    }

    public String getSubscriptionPlanName() {
        return sharedPreferences.getString("plan_name", "");
    }

    public String getSubscriptionPlanExpireOn() {
        return sharedPreferences.getString("plan_expire_on", "");
    }
}
