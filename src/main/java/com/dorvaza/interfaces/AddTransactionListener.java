/*
 * Start and end callbacks; the end also carries a plan expiry.
 */
package com.dorvaza.interfaces;

public interface AddTransactionListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message, String expiredOn);
}
