package com.jalvivik.acore.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base class of the app's plain (AppCompat) activities.
 */
public class ABaseFragmentActivity extends AppCompatActivity {
}
