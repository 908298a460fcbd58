/*
 * Shows the general settings screen. GeneralSettingsFragment is placed under a toolbar with an up
 * arrow and gets the "origin" extra this activity was started with; the same value sets the
 * locale. A recreation with saved state resets the app instead of rebuilding the screen.
 */
package com.symedor.signply.Activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symedor.signply.Fragment.GeneralSettingsFragment;
import com.symedor.signply.R;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;

public class GeneralSettingsActivity extends AppCompatActivity {
    private final String TAG = GeneralSettingsActivity.class.getName();

    private int origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        try {
            // A saved state means the system is recreating the screen, and the catch resets the
            // app.
            if (savedInstanceState != null) {
                throw new Exception();
            }

            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                // getInt returns 0 when "origin" is missing, and origin stays 0 when there are no
                // extras at all.
                origin = bundle.getInt("origin");
            }

            // Applied before the title and layout are set, so they use the chosen locale.
            UtilLocale.setApplicationLocale(this, origin);

            //TITTLE
            setTitle(R.string.menu_title_settings_general);

            //CONTENT VIEW
            setContentView(R.layout.activity_settings);
            setTheme(R.style.MyPreferenceTheme);

            //SET SUPPORT ACTION BAR
            setSupportActionBar(findViewById(R.id.toolbar));
            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }

            // Puts the fragment into the layout's settings container and passes it the same
            // origin.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, GeneralSettingsFragment.newInstance(origin)).commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            // Any failure during setup also resets the app.
            Util.reset(GeneralSettingsActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();//return to father activity
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();//return to father activity
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
