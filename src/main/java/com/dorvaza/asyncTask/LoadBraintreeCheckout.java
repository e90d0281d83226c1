/*
 * Posts a checkout request body to a caller-given endpoint and passes the server's outcome and a
 * payment identifier to BraintreeCheckoutListener. onStart runs before the request. onEnd receives
 * "1" or "0", the success value, the message and the payment id.
 */
package com.dorvaza.asyncTask;

import com.dorvaza.interfaces.BraintreeCheckoutListener;
import com.dorvaza.utils.BackgroundTask;
import com.dorvaza.utils.JsonUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBraintreeCheckout {

    BraintreeCheckoutListener braintreeCheckoutListener;
    String apiSuccess = "0";
    String message = "";
    String paymentID = "";
    RequestBody requestBody;

    public LoadBraintreeCheckout(BraintreeCheckoutListener braintreeCheckoutListener, RequestBody requestBody) {
        this.braintreeCheckoutListener = braintreeCheckoutListener;
        this.requestBody = requestBody;
    }

    public void doWork(String api) {
        new BackgroundTask() {
            @Override
            public void onPreExecute() {
                braintreeCheckoutListener.onStart();
            }

            @Override
            public boolean doInBackground() {
                try {
                    String json = JsonUtils.okhttpPost(api, requestBody);
                    JSONObject mainJson = new JSONObject(json);
                    JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");
                    JSONObject objJson;
                    // Each entry overwrites message, apiSuccess and paymentID, so the last entry
                    // decides. An empty array leaves "0", "" and "" and still returns true.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        objJson = jsonArray.getJSONObject(i);
                        message = objJson.getString("msg");
                        apiSuccess = objJson.getString("success");
                        // paypal_payment_id takes precedence when both ids are present. If neither
                        // is present, paymentID keeps the value from an earlier entry, or "".
                        if (objJson.has("paypal_payment_id"))
                            paymentID = objJson.getString("paypal_payment_id");
                        else if (objJson.has("transaction_id"))
                            paymentID = objJson.getString("transaction_id");
                    }
                    return true;
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                // The first argument is "1" whenever no exception occurred; apiSuccess holds what
                // the server reported.
                braintreeCheckoutListener.onEnd(result ? "1" : "0", apiSuccess, message, paymentID);
            }
        }.execute();
    }
}
