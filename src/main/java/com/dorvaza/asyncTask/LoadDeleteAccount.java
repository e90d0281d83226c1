/*
 * Runs one delete-account post off the main thread. onStart fires first. doInBackground posts the
 * given body to the url passed to execute and reads success and msg from the first entry of the
 * ONLINE_MP3_APP array. onPostExecute then hands the listener "1" if that parse finished or "0" if
 * anything threw.
 */
package com.dorvaza.asyncTask;

import android.os.AsyncTask;

import com.dorvaza.interfaces.SuccessListener;
import com.dorvaza.utils.JsonUtils;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Asks the server to delete the account and reports its verdict and message.
 */
public class LoadDeleteAccount extends AsyncTask<String, String, String> {

    SuccessListener successListener;
    RequestBody requestBody;
    String verifyStatus = "0", message = "";

    public LoadDeleteAccount(SuccessListener successListener, RequestBody requestBody) {
        this.successListener = successListener;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        successListener.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = JsonUtils.okhttpPost(strings[0], requestBody);
            JSONObject objJson = new JSONObject(json).getJSONArray("ONLINE_MP3_APP").getJSONObject(0);
            verifyStatus = objJson.getString("success");
            message = objJson.getString("msg");
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        successListener.onEnd(s, verifyStatus, message);
    }
}
