/*
 * Start and end callbacks; the end brings verdict, message and one string per payment-provider
 * key.
 */
package com.dorvaza.interfaces;

public interface GenerateKeysListener {
    void onStart();

    void onEnd(String success, String verifyStatus, String message, String razorPayOrderID,
               String stripePaymentID, String stripeToken, String stripeEphemeralKey, String stripeCustomer,
               String braintreeToken, String payumoneyHash);
}
