/*
 * Shows one button that calls Market.launch, after the locale for the caller's origin extra is
 * applied. If the activity is restored from saved state, it throws on purpose so that the catch
 * block calls Util.reset. Back and the up arrow both finish with the right-slide transition.
 */
package com.symedor.signply.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symedor.signply.R;
import com.symedor.signply.Util.Market;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;

public class NewVersionActivity extends AppCompatActivity {

    private final String TAG = NewVersionActivity.class.getName();
    private int origin;
    /**
     * Holds this activity so that the click listener can pass it to Market.launch.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            if (savedInstanceState != null) {
                throw new Exception();
            }
            context = this;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Origin stays 0 when the intent carries no extras.
                origin = extras.getInt("origin");
            }
            UtilLocale.setApplicationLocale(this, origin);
            setTitle(R.string.menu_title_settings_new_version);
            setContentView(R.layout.activity_new_version);
            setTheme(R.style.MyPreferenceTheme);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }
            Button btLaunch = findViewById(R.id.bt_new_version);
            btLaunch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Market.launch(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(NewVersionActivity.this);
        }
    }

    /**
     * Leaves with the right-slide transition, the same as the up arrow below.
     */
    @Override
    public void onBackPressed() {
        NewVersionActivity.this.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NewVersionActivity.this.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
