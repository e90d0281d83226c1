/*
 * Holds the app details as strings; only the description can change after construction, and it is
 * the only value readable here. The constructor takes appDesc third, before appVersion, so callers
 * must follow that order rather than the field order.
 */
package com.dorvaza.item;

public class ItemAbout {

    private final String appName, appLogo, appVersion, author, contact, email, website;
    private String appDesc;

    public ItemAbout(String appName, String appLogo, String appDesc, String appVersion, String author,
                     String contact, String email, String website) {
        this.appName = appName;
        this.appLogo = appLogo;
        this.appDesc = appDesc;
        this.appVersion = appVersion;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }
}
