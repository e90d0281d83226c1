/*
 * Start and end callbacks: outcome, server verdict, then message.
 */
package com.dorvaza.interfaces;

public interface AboutListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message);
}
