/*
 * Fetches subscription plans on BackgroundTask. onStart runs on the calling thread, the post and
 * parse run on a pool thread, and onEnd runs on the main thread with "1" or "0" for whether
 * parsing finished. Each array entry overwrites verifyStatus and message, so the last entry's
 * verdict is the one reported.
 */
package com.dorvaza.asyncTask;

import com.dorvaza.interfaces.SubscriptionPlanListener;
import com.dorvaza.item.ItemSubscriptionPlan;
import com.dorvaza.utils.BackgroundTask;
import com.dorvaza.utils.JsonUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Posts to a plan api and reports the server's verdict, message and the plans it lists.
 */
public class LoadSubscriptionPlan {

    SubscriptionPlanListener subscriptionPlanListener;
    RequestBody requestBody;
    String verifyStatus = "0";
    String message = "";
    /**
     * Never cleared, so a second doWork on the same instance adds to the plans already held; on
     * failure the listener still gets whatever was added before the throw.
     */
    ArrayList<ItemSubscriptionPlan> arrayList = new ArrayList<>();

    public LoadSubscriptionPlan(SubscriptionPlanListener subscriptionPlanListener, RequestBody requestBody) {
        this.subscriptionPlanListener = subscriptionPlanListener;
        this.requestBody = requestBody;
    }

    public void doWork(String api) {
        new BackgroundTask() {
            @Override
            public void onPreExecute() {
                subscriptionPlanListener.onStart();
            }

            @Override
            public boolean doInBackground() {
                try {
                    String json = JsonUtils.okhttpPost(api, requestBody);
                    JSONArray jsonArray = new JSONObject(json).getJSONArray("ONLINE_MP3_APP");
                    // An empty array leaves the defaults "0" and "" and an empty list, yet the
                    // outcome is still "1".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        verifyStatus = objJson.getString("success");
                        message = objJson.getString("msg");
                        // A refusal carries only its message.
                        if (verifyStatus.equals("1")) {
                            // Only the exact text "1" turns on ads or download; "0" or "true", for
                            // example, gives false.
                            arrayList.add(new ItemSubscriptionPlan(objJson.getString("plan_id"), objJson.getString("plan_name"),
                                    objJson.getString("plan_price"), objJson.getString("expired_on"),
                                    objJson.getString("plan_device_limit"), objJson.getString("ads_on_off").equals("1"),
                                    objJson.getString("download_on_off").equals("1")));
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
                subscriptionPlanListener.onEnd(result ? "1" : "0", verifyStatus, message, arrayList);
            }
        }.execute();
    }
}
