/*
 * Posts a transaction request body to a caller-given endpoint and reports the server's reply
 * through AddTransactionListener. onStart runs first. The first element of the ONLINE_MP3_APP
 * array then supplies the success, msg and expired_on values. These are handed to onEnd together
 * with "1", or "0" if anything threw.
 */
package com.dorvaza.asyncTask;

import com.dorvaza.interfaces.AddTransactionListener;
import com.dorvaza.utils.BackgroundTask;
import com.dorvaza.utils.JsonUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadAddTransaction {

    /**
     * These keep their defaults unless parsing reaches the assignment that sets them. A failure
     * partway through can leave some of them updated and others not.
     */
    String verifyStatus = "0";
    String message = "";
    String expired_on = "";
    AddTransactionListener addTransactionListener;
    RequestBody requestBody;

    public LoadAddTransaction(AddTransactionListener addTransactionListener, RequestBody requestBody) {
        this.addTransactionListener = addTransactionListener;
        this.requestBody = requestBody;
    }

    public void doWork(String api) {
        new BackgroundTask() {
            @Override
            public void onPreExecute() {
                addTransactionListener.onStart();
            }

            @Override
            public boolean doInBackground() {
                try {
                    String json = JsonUtils.okhttpPost(api, requestBody);
                    JSONObject mainJson = new JSONObject(json);
                    // getJSONArray and getJSONObject(0) throw if the key is missing or the array
                    // is empty, so the result becomes "0".
                    JSONArray jsonArray = mainJson.getJSONArray("ONLINE_MP3_APP");

                    JSONObject objJson = jsonArray.getJSONObject(0);
                    verifyStatus = objJson.getString("success");
                    message = objJson.getString("msg");
                    expired_on = objJson.getString("expired_on");
                    return true;
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                // The first argument only tells whether an exception was thrown; verifyStatus
                // carries the server's own success value.
                addTransactionListener.onEnd(result ? "1" : "0", verifyStatus, message, expired_on);
            }
        }.execute();
    }
}
