/*
 * Helpers bound to one Context: building api request bodies, checking the network and the
 * audio-read permission, and starting or ending a session. Both clickLogin and the invalid-user
 * dialog log out through loadLogout, which clears SharedPref and restarts MainActivity on a new
 * task. checkPerAudio casts the Context to Activity, so it needs one.
 */
package com.dorvaza.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvaza.swami.LoginActivity;
import com.dorvaza.swami.MainActivity;
import com.dorvaza.swami.R;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Methods {

    private final Context context;

    public Methods(Context context) {
        this.context = context;
    }

    /**
     * The body of an api call: each non-empty value under its parameter's field name, and page
     * when above 0. With a file, a multipart body that also carries the file as "image".
     */
    public RequestBody getAPIRequest(String helperName, int page, String itemID, String searchText, String type,
                                     String name, String email, String password, String phone,
                                     String playlistName, String playlistID, String songID, String planID,
                                     String paymentID, String paymentMode, String userID, String message, File file) {
        // keys and values are parallel: index i of one names index i of the other, so both must
        // keep the same order and length.
        String[] keys = {"page", "item_id", "search_text", "type", "name", "email", "password", "phone",
                "playlist_name", "playlist_id", "song_id", "plan_id", "payment_id", "payment_mode", "user_id", "message"};
        // A page of 0 or below becomes empty and is left out; page 2, for example, sends page=2.
        String[] values = {page > 0 ? String.valueOf(page) : "", itemID, searchText, type, name, email, password, phone,
                playlistName, playlistID, songID, planID, paymentID, paymentMode, userID, message};
        // Both builders get the same fields; only one is returned, chosen by whether a file is
        // given.
        FormBody.Builder form = new FormBody.Builder();
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < keys.length; i++) {
            // TextUtils.isEmpty is true for both null and "", so null arguments are skipped just
            // like empty ones.
            if (!TextUtils.isEmpty(values[i])) {
                form.add(keys[i], values[i]);
                multipart.addFormDataPart(keys[i], values[i]);
            }
        }
        if (file == null) {
            return form.build();
        }
        multipart.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        return multipart.build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and so false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /** True when the audio-read permission of the running SDK is held; else asks for it. */
    public boolean checkPerAudio(int requestCode) {
        // From API 33 the audio permission is READ_MEDIA_AUDIO; below that it is
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false right after asking, so the caller must wait for the permission result that
        // carries the same requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        return false;
    }

    /** With a session, logs out; without one, opens the login screen. */
    public void clickLogin() {
        SharedPref sharedPref = new SharedPref(context);
        if (sharedPref.isLogged()) {
            loadLogout(sharedPref);
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * The dialog cannot be cancelled, so the user can only press OK, which logs out.
     */
    public void getInvalidUserDialog(String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.invalid_user)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> loadLogout(new SharedPref(context)))
                .show();
    }

    /** Clears the session and its plan and reopens the app on a fresh task, logged out. */
    public void loadLogout(SharedPref sharedPref) {
        sharedPref.setLogout();
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK with NEW_TASK drops every activity of the task, so Back cannot return to a
        // signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
