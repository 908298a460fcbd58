/*
 * Entry screen for a signing request delivered as an intent URI: it asks for read access to
 * external storage, parses the URI query in a background task, and then either opens the signing
 * flow or shows an error dialog that closes the task. Setup registers a local receiver for the
 * "com.symedor.signply.protocol" action; the "message" extra of each broadcast replaces the status
 * text. Permission is requested through Dexter; a refusal offers the system app settings and
 * checks the grant again on return. Back is disabled, and failures end in exit(), which removes
 * the whole task.
 */
package com.symedor.signply.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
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

/**
 * Activity para el lanzamiento de protocolos.
 */

public class ProtocolActivity extends AppCompatActivity implements DialogErrorFragment.DialogErrorFragmentListener{

    private final String TAG = ProtocolActivity.class.getName();

    private TextView text_process;

    private BroadcastReceiver receiverTaskAsync;

    private PauseAction pauseAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            // A recreation with saved state is not restored: the throw sends it to the catch
            // block, which closes the task.
            if (savedInstanceState == null) {
                UtilLocale.setApplicationLocale(this, 7);
                setContentView(R.layout.activity_ready);

                // Referencia interfaz.
                text_process = findViewById(R.id.text_process);
                text_process.setText(R.string.text_process_initializing);

                // Registro de los Broadcast
                if(receiverTaskAsync == null) {
                    receiverTaskAsync = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            text_process.setText(intent.getStringExtra("message"));
                        }
                    };
                    LocalBroadcastManager.getInstance(this).registerReceiver(receiverTaskAsync,
                            new IntentFilter("com.symedor.signply.protocol"));
                }
                Configuration.initSIGNply(this);
                requestPermissions();
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            exit();
        }
    }

    private void requestPermissions(){
        // Orientation is locked while the permission prompt is up so a rotation cannot recreate
        // the activity, which onCreate would treat as an error; both outcomes unlock it again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Dexter.withContext(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        launchProtocolSigned();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        showSettingsDialog();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The request goes on without showing a separate explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void showSettingsDialog() {
        //Abrir dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose: settings to retry, or cancel to close the task.
        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessary_title);
        builder.setMessage(R.string.permission_READ_EXTERNAL_STORAGE_external_and_protocol_activity);
        builder.setPositiveButton(R.string.permission_goto_settings, (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton(R.string.permission_cancel, (dialog, which) -> {
            dialog.cancel();
            exit();
        });
        builder.show();
    }

    // Navigating to app settings to enable needed permissions
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 102 lets onActivityResult check the permission again when the user comes
        // back from settings.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode==102) {
            // The result code is not used; only the current permission state decides: granted
            // starts parsing, anything else closes the task.
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Permiso concedido: procesar el protocolo
                launchProtocolSigned();
            }else {
                exit();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * On resume the activity.
     */
    @Override
    public void onResume(){
        super.onResume();
        UtilLocale.setApplicationLocale(this, 7);
        // pauseAction exists only after showError has run; resume is called on the same instance
        // that showError handed the dialog action to.
        if(pauseAction != null){
            pauseAction.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiverTaskAsync != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTaskAsync);
            receiverTaskAsync = null;
        }
    }

    /**
     * It is not possible to pass back using the "Back" button of the android system.
     */
    @Override
    public void onBackPressed() {
    }

    private void exit(){
        // finishAndRemoveTask closes this activity and removes its task from the recent-apps list.
        finishAndRemoveTask();
        overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    }

    /**
     * Create a ReadyDocumentAsyncTask object that will process the protocol parameters received.
     * If they are valid, the signing screen is opened.
     */
    private void launchProtocolSigned(){
        // A new task object is created for each launch because an AsyncTask can execute only once;
        // it parses the intent that started this activity.
        new ProtocolActivity.ReadyDocumentAsyncTask(getIntent(), this).execute();
    }

    /**
     * A dialog is displayed showing the message contained in the parameter.
     * @param msg : error mesage.
     */
    public void showError(String msg){
        DialogFragment dialogErrorFragment = DialogErrorFragment.newInstance(0, msg);
        dialogErrorFragment.setCancelable(false);
        // The show action goes to PauseAction together with whether the fragment manager has
        // already saved state, because committing a DialogFragment after state is saved throws.
        getPauseAction().pause(getSupportFragmentManager().isStateSaved(),
                () -> dialogErrorFragment.show(getSupportFragmentManager(), getClass().getName()));
    }

    /**
     * Actions performed when accepting the dialog.
     * @param dialog: dialog.
     */
    public void onPositiveClickDialogError(DialogFragment dialog) {
        // Accepting the error dialog is the only way out of it, and it closes the task.
        exit();
    }

    private PauseAction getPauseAction(){
        if(pauseAction == null){
            pauseAction = new PauseAction();
        }
        return pauseAction;
    }

    /**
     * AsyncTask encargado de la lectura y validación de los parámetros del protocolo en un hilo paralelo de la UI.
     */
    private class ReadyDocumentAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task returns Void, so results live in fields: doInBackground fills either configSign
         * and bundle or hasError and msgError, and onPostExecute reads them on the UI thread.
         */
        private Intent intent;
        Context context;
        Bundle bundle;
        ConfigurationSignature configSign;
        boolean hasError = false;
        String msgError = "";

        public ReadyDocumentAsyncTask(Intent intent, Context context){
            this.intent = intent;
            this.context = context;
        }

        /**
         * Each validation step returns right after calling this, so the first failure is the one
         * shown.
         */
        private void setError(String msgError){
            this.hasError = true;
            this.msgError = msgError;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits half a second before reading the intent; an interruption falls into the
                // catch block and becomes an error message.
                Thread.sleep(500);
                // Carries the action the receiver registered in onCreate listens for, and is
                // handed to the parser below.
                Intent intentRefresh = new Intent("com.symedor.signply.protocol");

                // Checks run in order, each with its own message: missing intent, missing data
                // URI, missing query, then a query that does not start with "txtB64".
                if (intent == null) {
                    setError(String.format(context.getString(R.string.error_configuration), context.getString(R.string.error_intent_null)));
                    return null;
                } else {
                    Uri intentUri = intent.getData();
                    if (intentUri == null) {
                        setError(String.format(context.getString(R.string.error_configuration), context.getString(R.string.error_intent_without_uri)));
                        return null;
                    } else {
                        String query = intentUri.getQuery();
                        if (query == null) {
                            setError(String.format(context.getString(R.string.error_configuration), context.getString(R.string.error_uri_without_query)));
                            return null;
                        } else {
                            if (!query.startsWith("txtB64")) {
                                setError(String.format(context.getString(R.string.error_query_parameter_not_valid), "txtB64"));
                                return null;
                            } else {
                                // Skips the seven characters of the "txtB64" name and its
                                // separator, so a query of "txtB64=abc " gives "abc " and, after
                                // trim, "abc"; a bare "txtB64" of six characters makes substring
                                // throw, which the catch reports as "Exception: " plus its
                                // message.
                                String txtB64 = query.substring(7);
                                txtB64 = txtB64.trim();
                                if (txtB64 == null || txtB64.isEmpty()) {
                                    setError(String.format(context.getString(R.string.error_query_parameter_empty), "txtB64"));
                                    return null;
                                } else {
                                    // The parser gets the payload, the context and the broadcast
                                    // intent; a true result supplies the configuration, which is
                                    // turned into the extras for the next screen with origin 7.
                                    ResultConfigurationSignature resultConfigurationSignature = Parameters.processBase64Protocol(txtB64, context, intentRefresh);
                                    if (resultConfigurationSignature.isResult()) {
                                        configSign = resultConfigurationSignature.getConfig();
                                        bundle = UtilBundle.getBundle(configSign);
                                        bundle.putInt("origin", 7);
                                    } else {
                                        setError(resultConfigurationSignature.getError());
                                        return null;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "[ProtocolActivity - ReadyDocumentAsyncTask - doInBackground] Exception: " + e.getCause());
                setError("Exception: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Runs on the UI thread: an error opens the dialog; otherwise the OTP flag of the
            // parsed configuration decides which screen UtilActivity starts with the bundle.
            if(hasError){
                showError(msgError);
            } else {
                UtilActivity.launchOtpOrRadaeeActivity(context, configSign.isOtpActivate(), bundle);
            }
        }
    }
}
