/*
 * Shows the default configuration on the custom-settings layout. Both the toolbar's up arrow and
 * the back key close the screen with the same slide-out animation. Any failure during setup is
 * caught, printed and handed to Util.reset.
 */
package com.symedor.signply.Activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symedor.signply.Configuration.Custom;
import com.symedor.signply.R;
import com.symedor.signply.Util.Util;

/**
 * Muestra la configuración por defecto de SIGNply (sin personalización), en la misma pantalla que
 * las personalizaciones de la apk y del fichero.
 */
public class DefaultConfigurationActivity extends AppCompatActivity {

    private final String TAG = DefaultConfigurationActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // A saved state makes the try throw at once, so a recreated activity is not rebuilt and
        // goes to Util.reset instead.
        try {
            if (savedInstanceState != null) {
                throw new Exception();
            }
            setContentView(R.layout.activity_custom);
            setSupportActionBar(findViewById(R.id.toolbar));
            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar can return null, so the up arrow is set only when an action bar
            // exists.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }
            Custom.customFromConfigurationDefault(this, findViewById(R.id.custom));
        } catch (Exception e) {
            e.printStackTrace();
            Util.reset(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        // Returning true reports the up navigation as handled.
        return true;
    }
}
