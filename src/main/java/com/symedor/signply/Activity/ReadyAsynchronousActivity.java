/*
 * Processes one pending asynchronous document from start to finish. It reads the origin, list
 * position, device file name and identifier from the launching intent, asks for external storage
 * read and write permission, then runs a background task that builds the signature configuration.
 * On success it launches the next signing screen; on failure it raises a notification, removes the
 * pending file and shows a blocking error dialog. Progress text from the processing reaches the
 * screen through a local broadcast receiver, which is registered in onCreate and removed in
 * onDestroy. When the dialog is dismissed, origin 4 returns result 103 to the caller, and origin 5
 * moves on to the next automatic document.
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
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symedor.signply.Analytics.Analytics;
import com.symedor.signply.Configuration.ConfigurationSignature;
import com.symedor.signply.Configuration.Parameters;
import com.symedor.signply.Configuration.ResultConfigurationSignature;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.R;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilBundle;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.List;

/**
 * Implements the error dialog listener so that the dialog's positive button calls back into
 * onPositiveClickDialogError here.
 */
public class ReadyAsynchronousActivity extends AppCompatActivity implements DialogErrorFragment.DialogErrorFragmentListener {

    private final String TAG = ReadyAsynchronousActivity.class.getName();
    /**
     * Origin code from the launcher; the code branches on values 4 and 5, and the value is also
     * passed to UtilLocale.
     */
    private int origin;
    /**
     * Position of the item in the caller's list; for origin 4 it is sent back in the result
     * intent.
     */
    private int positionItem;
    /**
     * Device file name of the document; the configuration file name is derived from it in
     * doInBackground.
     */
    private String nameDevice;
    private String idDocument;
    private ImageView iv_by_symedor;
    private TextView text_process;
    private BroadcastReceiver receiverTaskAsync;
    /**
     * Created lazily by getPauseAction when the first error is shown, and resumed in onResume.
     */
    private PauseAction pauseAction;

    // ----------------------------------------------------------------------------------------------
    // EVENTOS DE LA ACTIVITY
    // ----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            // A recreated activity deliberately throws so that the catch block calls Util.reset
            // instead of rebuilding the screen from saved state.
            if (savedInstanceState != null) {
                throw new Exception();
            }

            // 1. OBTENEMOS ORIGEN Y ÍNDICE (PARÁMETROS)
            Bundle params = getIntent().getExtras();
            // Without extras the fields keep their defaults (origin 0, null name and identifier).
            // A null nameDevice then makes doInBackground throw, and that exception is reported
            // through the error path.
            if (params != null) {
                origin = params.getInt("origin");
                positionItem = params.getInt("position-item-recyclerview");
                nameDevice = params.getString("document-name-device");
                idDocument = params.getString("identifier");
            }

            // 2. ESTABLECEMOS EL IDIOMA
            UtilLocale.setApplicationLocale(this, origin);

            setContentView(R.layout.activity_ready);
            iv_by_symedor = findViewById(R.id.text_by_symedor);
            iv_by_symedor.setVisibility(View.INVISIBLE);

            text_process = findViewById(R.id.text_process);
            text_process.setText(R.string.text_process_initializing);

            // 3. REGISTRAMOS EL RECEPTOR QUE MUESTRA LOS MENSAJES DE PROGRESO DEL PROCESO
            if (receiverTaskAsync == null) {
                receiverTaskAsync = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // LocalBroadcastManager delivers on the main thread, so the label can be
                        // updated directly here.
                        String msg = intent.getStringExtra("message");
                        text_process.setText(msg);
                    }
                };
                // The action string matches the intent that doInBackground hands to
                // Parameters.processIniAsynchronous, which is how its progress messages arrive
                // here.
                LocalBroadcastManager.getInstance(this).registerReceiver(receiverTaskAsync, new IntentFilter("com.symedor.signply.ready-menos"));
            }

            // Called last, after the receiver is registered, so progress broadcasts sent while the
            // document is processed are not missed.
            requestPermissions();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(this);
        }
    }

    private void requestPermissions() {
        // Se bloquea la orientación mientras se solicitan los permisos
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Unlocks the orientation that was locked for the duration of the request.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // Processing starts only if both permissions are granted; every other
                        // outcome shows the settings dialog.
                        if (report.areAllPermissionsGranted()) {
                            readyConfigurationDocument();
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            // Show alert dialog navigating to Settings
                            showSettingsDialog();
                        } else {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing a custom rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReadyAsynchronousActivity.this);

        // Not cancelable, so the user must choose between going to settings and leaving the
        // activity.
        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessary_title);
        builder.setMessage(R.string.permission_WRITE_AND_READ_EXTERNAL_STORAGE_ready_menos_activity);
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

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 101 is matched in onActivityResult.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            // Both permissions are checked again here because the settings screen does not report
            // what changed; resultCode is ignored.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                readyConfigurationDocument();
            } else {
                // Si el usuario sale pero sin permisos concedidos
                exit();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 2. GESTIONAMOS EL IDIOMA
        UtilLocale.setApplicationLocale(this, origin);

        if (pauseAction != null) {
            // Lets PauseAction act on an error dialog that was deferred while state was saved.
            pauseAction.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverTaskAsync != null) {
            // Unregistered with the same manager instance it was registered on; the reference is
            // then cleared.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTaskAsync);
            receiverTaskAsync = null;
        }
        text_process = null;
        iv_by_symedor = null;
        nameDevice = null;
        idDocument = null;
    }

    // ----------------------------------------------------------------------------------------------
    // MÉTODOS AUXILIARES
    // ----------------------------------------------------------------------------------------------

    /**
     * Salir
     */
    private void exit() {
        finish();
        // Slide animation for leaving the screen.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    // ----------------------------------------------------------------------------------------------
    // HILOS
    // ----------------------------------------------------------------------------------------------

    private void readyConfigurationDocument() {
        // A fresh task instance is needed on each call because an AsyncTask can execute only once;
        // origin 5 calls this again for each following document.
        new ReadyDocumentAsyncTask(this).execute();
    }

    /**
     * AsyncTask (READY MENOS)
     */
    private class ReadyDocumentAsyncTask extends AsyncTask<Void, Void, Void> {
        private ConfigurationSignature configSign;
        private String from;
        private Bundle bundle;
        /**
         * Set only through setError; onPostExecute uses it to choose between the error path and
         * the launch path.
         */
        private boolean hasError = false;
        private String titleError, descriptionError, msgError, paramError;
        private Context context;

        public ReadyDocumentAsyncTask(Context context) {
            titleError = null;
            descriptionError = null;
            // The message and parameter start empty while the title and description start null.
            msgError = "";
            paramError = "";
            this.context = context;
        }

        private void setError(String title, String description, String msg, String param) {
            hasError = true;
            titleError = title;
            descriptionError = description;
            msgError = msg;
            paramError = param;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ResultConfigurationSignature result = null;
            try {
                Intent intentReadyMenos = new Intent("com.symedor.signply.ready-menos");

                // The configuration name keeps everything before the last occurrence of
                // Ctes.TYPE_DOCUMENT and appends Ctes.TYPE_CONFIGURATION, so P + TYPE_DOCUMENT + S
                // becomes P + TYPE_CONFIGURATION. If the marker is absent, lastIndexOf returns -1
                // and substring throws into the catch block.
                result = Parameters.processIniAsynchronous(origin, nameDevice.substring(0,
                        nameDevice.lastIndexOf(Ctes.TYPE_DOCUMENT)) + Ctes.TYPE_CONFIGURATION, nameDevice, idDocument, this.context, intentReadyMenos);
                // On success, the bundle for the next activity carries the configuration plus
                // origin and position so that later screens can report back.
                if (result.isResult()) {
                    // Preparamos los parámetros para la siguiente actividad
                    configSign = result.getConfig();
                    bundle = UtilBundle.getBundle(configSign);
                    bundle.putInt("origin", origin);
                    bundle.putInt("position-item-recyclerview", positionItem);
                } else {
                    setError(result.getTitle(), result.getDescription(), result.getError(), result.getParam());
                }
            } catch (Exception e) {
                Log.d(TAG, "[ReadyMenosActivity - " + ReadyDocumentAsyncTask.class.getSimpleName() + " - doInBackground] Exception: " + e.getCause());
                e.printStackTrace();
                // The title and description come from result only if it was already returned; the
                // message records the exception text and the parameter is "exception".
                setError(result != null ? result.getTitle() : null, result != null ? result.getDescription() : null, "Exception: " + e.getMessage(), "exception");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, reading the fields it set.
            if (hasError) {
                try {
                    // Analytics failures are logged and ignored, so the notification and the
                    // dialog still follow.
                    Analytics.sendErrorAsynchronous(context, from, UtilPreference.getPreferenceString(getApplicationContext(), "menos-identifier", ""), paramError);
                } catch (Exception ex) {
                    Log.d(TAG, "[showError] Analytics Exception: " + ex.getCause());
                }
                try {
                    UtilActivity.generateNotificationError(context, idDocument, titleError, descriptionError, msgError);
                    // The pending file is removed from the manual folder for origin 4 and from the
                    // automatic folder for any other origin.
                    UtilActivity.removePendingDocument(((origin == 4) ? Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS : Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS_AUTO) + File.separator + nameDevice);
                } catch (Exception ex) {
                    Log.d(TAG, "[ReadyMenosActivity - onPostExecute] "
                            + getString(R.string.file_ini_error));
                }
                Service.runNotificationService(context);
                // The dialog text is derived from msgError by Util.getMessageAsynchronous.
                showError(Util.getMessageAsynchronous(context, msgError));
            } else {
                // The configuration's OTP flag decides which activity is launched with the
                // prepared bundle.
                UtilActivity.launchOtpOrRadaeeActivity(context, configSign.isOtpActivate(), bundle);
            }
        }
    }

    /**
     * Muestra el error
     *
     * @param error --> mensaje de error
     */
    public void showError(String error) {
        // Created with code 0 and the given text; the listener callback is received by this
        // activity.
        DialogFragment error_dialog =
                DialogErrorFragment.newInstance(0, error);
        error_dialog.setCancelable(false);
        // Showing a DialogFragment after state is saved throws IllegalStateException, so
        // PauseAction is told whether state is saved and is given the show action.
        getPauseAction().pause(getSupportFragmentManager().isStateSaved(),
                () -> error_dialog.show(getSupportFragmentManager(), getClass().getName()));
    }

    /**
     * Back is ignored, so the screen is left only through the dialogs or a completed launch.
     */
    @Override
    public void onBackPressed() {
        // Se ignora el botón atrás
    }

    @Override
    public void onPositiveClickDialogError(DialogFragment dialog) {
        // Origin 4 returns result code 103 with the item position so the caller can identify the
        // failed entry.
        if (this.origin == 4) {
            Intent result = new Intent();
            result.putExtra("position-item-recyclerview", this.positionItem);
            setResult(103, result);
            exit();
        } else if (this.origin == 5) {
            String nextDocument = UtilActivity.getNextDocumentAuto();
            if (nextDocument != null) {
                this.nameDevice = nextDocument;
                // The identifier is the prefix before the first hyphen, for example "123-x" gives
                // "123", so automatic document names must contain a hyphen.
                this.idDocument = nextDocument.substring(0, nextDocument.indexOf("-"));
                text_process.setText(R.string.text_process_initializing);
                // Waits 500 ms on the main looper before processing the next document.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        readyConfigurationDocument();
                    }
                }, 500);
            } else {
                exit();
            }
        }
    }

    /**
     * Lazily creates the single PauseAction shared by showError and onResume.
     */
    private PauseAction getPauseAction() {
        if (pauseAction == null) {
            pauseAction = new PauseAction();
        }
        return pauseAction;
    }
}
