package com.dorvaza.swami;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvaza.asyncTask.LoadAbout;
import com.dorvaza.fragment.FragmentProfile;
import com.dorvaza.interfaces.AboutListener;

/**
 * The start: loads the app details, then shows the profile tab as the root fragment. Screens
 * added over it go on the back stack; Up and Back pop them.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                getSupportActionBar().setTitle(R.string.profile);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        });

        new LoadAbout(this, new AboutListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String verifyStatus, String message) {
                if (!success.equals("1")) {
                    Toast.makeText(MainActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
                // A recreated activity gets its profile tab back from the saved state.
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment, new FragmentProfile(), getString(R.string.profile)).commit();
                }
            }
        }).doWork();
    }

    @Override
    public boolean onSupportNavigateUp() {
        getSupportFragmentManager().popBackStack();
        return true;
    }
}
