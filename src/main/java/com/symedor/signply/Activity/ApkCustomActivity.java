/*
 * Shows a screen whose content is built from custom.txt in the app assets. onCreate sets the
 * layout and toolbar, loads the file as an Ini, turns it into an ordered map of parameters, and
 * passes that map with the custom LinearLayout to Custom.customFromCustomApk. A missing file or an
 * empty configuration shows an error snackbar but keeps the screen open. Any failure in the outer
 * setup, including re-creation with saved state, resets the app through Util.reset.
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
import com.symedor.signply.Util.Assets;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilSnackbar;

import java.util.LinkedHashMap;

import org.ini4j.Ini;

/**
 * Actividad para la apk personalizada
 */
public class ApkCustomActivity extends AppCompatActivity {

    private final String TAG = ApkCustomActivity.class.getName();

    /**
     * Método llamado al crear la vista.
     * @param savedInstanceState Estado de la app para reconstruir la configuración.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            // Saved state is not restored here; throwing sends control to the outer catch, which
            // resets the app instead.
            if(savedInstanceState != null) {
                throw new Exception();
            }
            setContentView(R.layout.activity_custom);
            setSupportActionBar(findViewById(R.id.toolbar));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }
            LinearLayout customLinearLayout = findViewById(R.id.custom);
            try {
                Ini customIni = Assets.fromAssets(this, "custom.txt");
                // A null Ini, and a null or empty map below, are turned into exceptions so that
                // all three cases end in the same snackbar.
                if(customIni == null) {
                    throw new Exception();
                }
                // LinkedHashMap keeps the parameters in the order Custom.getParameters inserted
                // them, so the layout is built in that order.
                LinkedHashMap<String, String> customMap = Custom.getParameters(customIni);
                if(customMap == null || customMap.isEmpty()) {
                    throw new Exception();
                }
                Custom.customFromCustomApk(this, customLinearLayout, customMap);
            } catch (Exception e) {
                e.printStackTrace();
                UtilSnackbar.show(getWindow().getDecorView().getRootView(), getString(R.string.snackbar_error));
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(this);
        }
    }

    /**
     * Método llamado al presionar el botón atrás.
     */
    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that leaving the screen uses the right_in/right_out pair instead
        // of the default transition.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Método llamado al presionar el botón arriba de la Toolbar.
     * @return Devolver true para que sea utilizado.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        return true;
    }

    /**
     * Método llamado al destruir la actividad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
