/*
 * Start and end callbacks; LoadProfile ends with verdict and user details.
 */
package com.dorvaza.interfaces;

public interface ProfileListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message, String userId, String name, String email, String mobile, String profile);
}
