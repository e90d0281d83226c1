package com.dorvaza.swami;

import androidx.appcompat.app.AppCompatActivity;

/** A screen of the rest of the app, which this part does not hold: it opens with its title. */
public class SubscriptionActivity extends AppCompatActivity {
}
