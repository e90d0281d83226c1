/*
 * Checks the two fields when the login button is pressed, then runs LoadProfile against the login
 * api with a body built by Methods. onEnd picks one of three outcomes: a failed request or parse
 * toasts a server error, a verdict of "1" stores the returned user through SharedPref and closes
 * the screen, and any other verdict toasts the server's message.
 */
package com.dorvaza.swami;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvaza.asyncTask.LoadProfile;
import com.dorvaza.interfaces.ProfileListener;
import com.dorvaza.utils.Methods;
import com.dorvaza.utils.SharedPref;

/**
 * Signs in with email and password; a good answer is stored as the session and the screen closes.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText et_email = findViewById(R.id.et_login_email);
        EditText et_password = findViewById(R.id.et_login_password);

        findViewById(R.id.btn_login).setOnClickListener(v -> {
            // Only the email is trimmed; the password is sent exactly as typed, spaces included.
            String email = et_email.getText().toString().trim();
            String password = et_password.getText().toString();
            // Email is checked before password, so with both fields empty only the email toast
            // shows.
            if (email.isEmpty()) {
                Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
            } else if (password.isEmpty()) {
                Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
            } else {
                login(email, password);
            }
        });
    }

    private void login(String email, String password) {
        String url = "https://music.example/api/v1/login";
        // With page 0, no file and only email and password non-empty, getAPIRequest yields a form
        // body of just those two fields.
        new LoadProfile(new ProfileListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message, String userId, String name, String email, String mobile, String profile) {
                if (!success.equals("1")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                } else if (verifyStatus.equals("1")) {
                    // The email here is onEnd's parameter, which shadows login's, so the server's
                    // email is stored, not the typed one.
                    new SharedPref(LoginActivity.this).setLoginDetails(userId, name, email, mobile, profile);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Methods(this).getAPIRequest(url, 0, "", "", "", "", email, password, "",
                "", "", "", "", "", "", "", "", null)).execute(url);
    }
}
