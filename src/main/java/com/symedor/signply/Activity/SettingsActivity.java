/*
 * Hosts the app's settings fragment under a toolbar that has a back arrow. The caller's "origin"
 * extra is passed both to the locale setup and to SettingsFragment.newInstance. A saved state
 * triggers Util.reset instead of a restore. Back and up both finish the screen with the
 * right-slide transition.
 */
package com.symedor.signply.Activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symedor.signply.Fragment.SettingsFragment;
import com.symedor.signply.R;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;

public class SettingsActivity extends AppCompatActivity {

    private final String TAG = SettingsActivity.class.getName();

    /**
     * Stays 0 when the intent has no extras; getInt also returns 0 if the key is missing.
     */
    private int origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        try {
            // Recreation from saved state throws on purpose and is handled by Util.reset in the
            // catch block.
            if (savedInstanceState != null) throw new Exception();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                origin = extras.getInt("origin");
            }
            UtilLocale.setApplicationLocale(this, origin);
            setTitle(R.string.menu_title_settings);

            setContentView(R.layout.activity_settings);
            setTheme(R.style.MyPreferenceTheme);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }

            // replace leaves exactly one settings fragment in the container each time onCreate
            // gets this far.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, SettingsFragment.newInstance(origin))
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is set right after finish, so closing uses the right-slide animations
        // instead of the default ones.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
