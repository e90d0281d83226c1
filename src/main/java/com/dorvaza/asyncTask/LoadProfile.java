package com.dorvaza.asyncTask;

import android.os.AsyncTask;

import com.dorvaza.interfaces.ProfileListener;
import com.dorvaza.utils.JsonUtils;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts to the url given to execute and reports the user that the server answers with: the
 * profile, and the login screen's sign-in, whose answer has the same fields.
 */
public class LoadProfile extends AsyncTask<String, String, String> {

    ProfileListener profileListener;
    RequestBody requestBody;
    String verifyStatus = "0", message = "", userId = "", name = "", email = "", mobile = "", profile = "";

    public LoadProfile(ProfileListener profileListener, RequestBody requestBody) {
        this.profileListener = profileListener;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        profileListener.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = JsonUtils.okhttpPost(strings[0], requestBody);
            JSONObject objJson = new JSONObject(json).getJSONArray("ONLINE_MP3_APP").getJSONObject(0);
            verifyStatus = objJson.getString("success");
            message = objJson.getString("msg");
            // A refused user comes without its details.
            if (verifyStatus.equals("1")) {
                userId = objJson.getString("user_id");
                name = objJson.getString("name");
                email = objJson.getString("email");
                mobile = objJson.getString("phone");
                profile = objJson.getString("user_image");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        profileListener.onEnd(s, verifyStatus, message, userId, name, email, mobile, profile);
    }
}
