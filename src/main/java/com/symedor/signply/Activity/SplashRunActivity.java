/*
 * Runs Configuration.initSIGNply at launch, then passes the launching intent's data URI, with
 * origin 1, to ReadyAutonomousActivity. The new activity starts in a new task, and this activity
 * finishes at once, so it shows no UI of its own.
 */
package com.symedor.signply.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.symedor.signply.Configuration.Configuration;
import com.symedor.signply.R;

public class SplashRunActivity extends AppCompatActivity {

    private final String TAG = SplashRunActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");

        Configuration.initSIGNply(this);

        Intent i = new Intent(SplashRunActivity.this, ReadyAutonomousActivity.class);
        // The data URI may be null; it is copied as is, so a document the app was opened with
        // reaches the next screen.
        i.setData(getIntent().getData());
        Bundle bundle = new Bundle();
        bundle.putInt("origin", 1);
        i.putExtras(bundle);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }
}
