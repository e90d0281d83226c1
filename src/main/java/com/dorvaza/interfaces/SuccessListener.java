/*
 * Start and end callbacks; LoadDeleteAccount ends with outcome, verdict and message.
 */
package com.dorvaza.interfaces;

public interface SuccessListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message);
}
