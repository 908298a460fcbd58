/*
 * Handles a signing request sent to the app from outside: it reads the launching Intent, builds a
 * signature configuration and opens the next signing screen, or ends through External.exitKO.
 * onCreate sets the locale and shows a status text. It registers a local broadcast receiver that
 * copies each "message" extra into that text, initializes through Configuration.initSIGNply and
 * asks for read storage permission. Once that is granted, directly or after a visit to app
 * settings, ReadyDocumentAsyncTask parses the Intent. Its result either launches the OTP or Radaee
 * activity with a Bundle or shows an error dialog whose button exits.
 */
package com.symedor.signply.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symedor.signply.Configuration.Configuration;
import com.symedor.signply.Configuration.ConfigurationSignature;
import com.symedor.signply.Configuration.Parameters;
import com.symedor.signply.Configuration.ResultConfigurationSignature;
import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.External.External;
import com.symedor.signply.R;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilBundle;
import com.symedor.signply.Util.UtilLocale;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class ExternalActivity extends AppCompatActivity implements DialogErrorFragment.DialogErrorFragmentListener {

    private final String TAG = ExternalActivity.class.getName();

    /**
     * Registered once in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiverTaskAsync;
    private TextView text_process;

    private PauseAction pauseAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");

        try {

            // A restored instance is not rebuilt; the throw sends control to the catch, which
            // exits.
            if (savedInstanceState != null) {
                throw new Exception();
            }

            UtilLocale.setApplicationLocale(this, 6);

            setContentView(R.layout.activity_ready);
            text_process = findViewById(R.id.text_process);
            text_process.setText(R.string.text_process_initializing);

            if (receiverTaskAsync == null) {
                // Updates the status line from the "message" extra of each local broadcast with
                // this action, the same action string given to the Intent that
                // ReadyDocumentAsyncTask passes into Parameters.processIntent.
                receiverTaskAsync = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        text_process.setText(intent.getStringExtra("message"));
                    }
                };
                LocalBroadcastManager.getInstance(this).
                        registerReceiver(receiverTaskAsync, new IntentFilter("com.symedor.signply.external"));
            }

            Configuration.initSIGNply(this);

            // Processing starts only from the permission callbacks, so nothing is read from the
            // Intent until read storage access is granted.
            requestPermissions();

        } catch (Exception e) {
            e.printStackTrace();
            exit();
        }

    }

    private void requestPermissions() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Orientation is locked while the prompt is up and unlocked in both outcomes; no rationale
        // is shown before the system request.
        Dexter.withContext(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        launchExternalSigned();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // A denial shows a dialog offering app settings; its cancel button exits.
                        showSettingsDialog();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void showSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessary_title);
        builder.setMessage(R.string.permission_READ_EXTERNAL_STORAGE_external_and_protocol_activity);

        builder.setPositiveButton(R.string.permission_goto_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });

        builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                exit();
            }
        });

        builder.show();

    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 102 is the return from app settings; without the permission there is no way
        // forward, so the request ends.
        if (requestCode == 102) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                launchExternalSigned();
            } else {
                exit();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Back is ignored, so the screen cannot be left with Back while the request is processed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The locale is set again on each resume as well as in onCreate, with the same argument 6.
        UtilLocale.setApplicationLocale(this, 6);
        if (pauseAction != null) {
            pauseAction.resume();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; clearing the fields drops references after
        // destruction.
        if (receiverTaskAsync != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTaskAsync);
            receiverTaskAsync = null;
        }

        text_process = null;

        pauseAction = null;
    }

    private void exit() {
        // Single exit path for refusal, errors and setup failures, all delegating to
        // External.exitKO.
        External.exitKO(this);
    }

    private void launchExternalSigned() {
        ReadyDocumentAsyncTask readyActivityAsyncTask = new ReadyDocumentAsyncTask(this);
        readyActivityAsyncTask.execute();
    }

    /**
     * Turns the launching Intent into a ConfigurationSignature off the main thread. Errors,
     * whether reported by processIntent or thrown, are gathered into msgError, so onPostExecute
     * can show them on the main thread.
     */
    private class ReadyDocumentAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean hasError = false;
        private String msgError = "";
        private ConfigurationSignature configSign;
        private Bundle bundle;
        private Context context;

        public ReadyDocumentAsyncTask(Context context) {
            this.context = context;
        }

        private void setError(String msgError) {
            this.hasError = true;
            this.msgError = msgError;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Half-second pause before processing begins.
                Thread.sleep(500);
                Intent receiver = new Intent("com.symedor.signply.external");
                // processIntent returns a result object: on success its config becomes a Bundle
                // tagged with origin 6; otherwise its error text is kept.
                ResultConfigurationSignature resultConfigurationSignature = Parameters.processIntent(getIntent(), context, receiver);
                if (resultConfigurationSignature.isResult()) {
                    configSign = resultConfigurationSignature.getConfig();
                    bundle = UtilBundle.getBundle(configSign);
                    bundle.putInt("origin", 6);
                } else {
                    setError(resultConfigurationSignature.getError());
                }

            } catch (Exception e) {
                Log.d(TAG, "[ExternalActivity - ReadyDocumentAsyncTask - doInBackground] Exception: " + e.getCause());
                e.printStackTrace();
                setError("Exception: " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (hasError) {
                showError(msgError);
            } else {
                // configSign is set whenever hasError is false, and isOtpActivate picks which of
                // the two activities receives the bundle.
                UtilActivity.launchOtpOrRadaeeActivity(context, configSign.isOtpActivate(), bundle);
            }

        }

    }

    public void showError(String msgError) {
        DialogFragment dialogFragment = DialogErrorFragment.newInstance(0, msgError);
        dialogFragment.setCancelable(false);
        // Non-cancelable error dialog shown through PauseAction with the fragment manager's
        // saved-state flag, since showing after state save throws; its only button exits.
        getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> dialogFragment.show(getSupportFragmentManager(), getClass().getName()));
    }

    @Override
    public void onPositiveClickDialogError(DialogFragment dialog) {
        exit();
    }

    /**
     * Lazily created; onResume resumes it only if it exists, and onDestroy drops it.
     */
    private PauseAction getPauseAction() {
        if (pauseAction == null) {
            pauseAction = new PauseAction();
        }
        return pauseAction;
    }

}
