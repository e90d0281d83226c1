/*
 * Start and end callbacks of a checkout, with payment outcome and id.
 */
package com.dorvaza.interfaces;

public interface BraintreeCheckoutListener {
    void onStart();

    void onEnd(String success, String paymentSuccess, String message, String paymentID);
}
