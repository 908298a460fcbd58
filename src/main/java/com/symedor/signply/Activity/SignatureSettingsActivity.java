/*
 * Hosts the signature settings fragment, reusing the general settings layout with its own title.
 * The "origin" extra from the caller drives the locale setup and
 * SignatureSettingsFragment.newInstance. Recreation from saved state resets the app through
 * Util.reset. Leaving by back or by the toolbar arrow always reports RESULT_OK before finishing,
 * so a caller waiting for a result gets OK on either path.
 */
package com.symedor.signply.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symedor.signply.Fragment.SignatureSettingsFragment;
import com.symedor.signply.R;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;

public class SignatureSettingsActivity extends AppCompatActivity {

    private final String TAG = SignatureSettingsActivity.class.getName();

    /**
     * Defaults to 0 when no extras arrive, and that 0 is then passed on to the locale setup and
     * the fragment.
     */
    private int origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        try {
            // Any saved state counts as an error here, so the catch block calls Util.reset instead
            // of restoring.
            if (savedInstanceState != null) throw new Exception();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                origin = extras.getInt("origin");
            }
            UtilLocale.setApplicationLocale(this, origin);
            setTitle(R.string.menu_title_settings_signature);

            // Shares activity_settings with SettingsActivity, so the toolbar and the R.id.settings
            // container come from the same layout.
            setContentView(R.layout.activity_settings);
            setTheme(R.style.MyPreferenceTheme);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, SignatureSettingsFragment.newInstance(origin))
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so that it is delivered to the caller.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Same as back: the toolbar arrow also reports RESULT_OK and returns true to mark the
        // navigation as handled.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
