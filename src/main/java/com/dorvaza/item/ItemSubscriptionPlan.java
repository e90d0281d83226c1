/*
 * An immutable subscription plan as LoadSubscriptionPlan builds it from one server entry. Id,
 * name, price, expiry and device limit stay strings exactly as the server sends them, and two
 * flags record ads and download.
 */
package com.dorvaza.item;

public class ItemSubscriptionPlan {

    private final String id, title, amount, expireOn, deviceLimit;
    private final boolean isAdsOn, isDownloadOn;

    /**
     * isAdsOn and isDownloadOn arrive already as booleans; LoadSubscriptionPlan turns only the
     * text "1" into true.
     */
    public ItemSubscriptionPlan(String id, String title, String amount, String expireOn, String deviceLimit,
                                boolean isAdsOn, boolean isDownloadOn) {
        this.id = id;
        this.title = title;
        this.amount = amount;
        this.expireOn = expireOn;
        this.deviceLimit = deviceLimit;
        this.isAdsOn = isAdsOn;
        this.isDownloadOn = isDownloadOn;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getExpireOn() {
        return expireOn;
    }

    public String getDeviceLimit() {
        return deviceLimit;
    }

    public boolean isAdsOn() {
        return isAdsOn;
    }

    public boolean isDownloadOn() {
        return isDownloadOn;
    }
}
