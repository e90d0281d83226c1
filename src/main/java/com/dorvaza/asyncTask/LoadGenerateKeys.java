/*
 * Posts a request body to a caller-given endpoint to obtain the order id, token, key or hash that
 * a payment mode needs before checkout. All collected values are then handed to
 * GenerateKeysListener. The paymentMode string given to doWork decides which response fields are
 * read. onStart fires before the request, and onEnd receives "1" or "0" plus every field.
 */
package com.dorvaza.asyncTask;

import com.dorvaza.interfaces.GenerateKeysListener;
import com.dorvaza.utils.BackgroundTask;
import com.dorvaza.utils.JsonUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadGenerateKeys {

    GenerateKeysListener generateKeysListener;
    String apiSuccess = "0";
    String message = "";
    /**
     * These start null and only the ones matching paymentMode are assigned, so onEnd receives null
     * for the rest.
     */
    String razorPayOrderID;
    String stripePaymentID;
    String stripeToken;
    String stripeEphemeralKey;
    String stripeCustomer;
    String braintreeToken;
    String payumoneyHash;
    RequestBody requestBody;

    public LoadGenerateKeys(GenerateKeysListener generateKeysListener, RequestBody requestBody) {
        this.generateKeysListener = generateKeysListener;
        this.requestBody = requestBody;
    }

    /**
     * paymentMode must match a case label exactly, including letter case. Any other value reads
     * only msg and success, and every key stays null.
     */
    public void doWork(String api, String paymentMode) {
        new BackgroundTask() {
            @Override
            public void onPreExecute() {
                generateKeysListener.onStart();
            }

            @Override
            public boolean doInBackground() {
                try {
                    String json = JsonUtils.okhttpPost(api, requestBody);
                    JSONObject mainJson = new JSONObject(json);
                    JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");

                    JSONObject objJson;
                    // Each entry overwrites the fields, so the last entry wins. An empty array
                    // leaves apiSuccess at "0" and message at "", and the task still returns true.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        objJson = jsonArray.getJSONObject(i);
                        message = objJson.getString("msg");
                        apiSuccess = objJson.getString("success");

                        // A key required by the chosen mode that is absent from the response makes
                        // getString throw, so the first argument to onEnd becomes "0".
                        switch (paymentMode) {
                            case "Paypal":
                                braintreeToken = objJson.getString("client_token");
                                break;
                            case "Stripe":
                                stripePaymentID = objJson.getString("id");
                                stripeToken = objJson.getString("stripe_payment_token");
                                stripeEphemeralKey = objJson.getString("ephemeralKey");
                                stripeCustomer = objJson.getString("customer");
                                break;
                            case "Razorpay":
                                razorPayOrderID = objJson.getString("order_id");
                                break;
                            case "PayUMoney":
                                payumoneyHash = objJson.getString("payu_hash");
                                break;
                        }
                    }
                    return true;
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                // The argument order here must match the listener's onEnd signature.
                generateKeysListener.onEnd(result ? "1" : "0", apiSuccess, message, razorPayOrderID, stripePaymentID, stripeToken, stripeEphemeralKey, stripeCustomer, braintreeToken, payumoneyHash);
            }
        }.execute();
    }
}
