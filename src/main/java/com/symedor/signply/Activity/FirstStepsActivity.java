/*
 * Walks a new user through associating this device by scanning a QR code. The associate button
 * requests camera and storage permissions and then opens the scanner. The scanned text reaches
 * onActivityResult and goes to ProcessQRCodeAsyncTask, which decrypts and parses it into
 * parametersQRCode. GenerateIdentifierDeviceAsyncTask then stores a device identifier, and
 * launchQRService starts the service and waits for its local broadcast. Each step reuses one
 * progress dialog, and every dialog is shown through a shared PauseAction together with the
 * fragment manager's saved-state flag. A success result, once confirmed, stores operating-mode 1
 * and resets the app; an error result offers a retry that reruns the service.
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
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.Dialog.DialogOKFragment;
import com.symedor.signply.Dialog.DialogRetryFragment;
import com.symedor.signply.Dialog.ProgressDialogFragment;
import com.symedor.signply.QRCode.IntentQRCode;
import com.symedor.signply.R;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Util.Encrypted;
import com.symedor.signply.Util.Identifier;
import com.symedor.signply.Util.ParametersCodeQR;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Util.UtilSnackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class FirstStepsActivity extends AppCompatActivity implements
        DialogErrorFragment.DialogErrorFragmentListener,
        DialogOKFragment.DialogOKFragmentListener,
        DialogRetryFragment.DialogRetryFragmentListener {
    /**
     * Log tag built from the class name, used in every Log.d call here including those in the
     * inner tasks.
     */
    private final String TAG = FirstStepsActivity.class.getName();

    /**
     * Parsed QR parameters. ProcessQRCodeAsyncTask writes them on its background thread,
     * launchQRService hands them to the service, and a retry reuses them without a new scan. They
     * are cleared at the start of each scan and in onDestroy.
     */
    private ParametersCodeQR parametersQRCode;

    //DIALOG PROGRESS PARAMS
    private ProgressDialogFragment progressDialog;
    /**
     * Created lazily by getPauseAction. hideProcessDialogFragment and onDestroy set it to null, so
     * the next dialog shown after the progress dialog is hidden goes through a new instance.
     */
    private PauseAction pauseAction;
    /**
     * Non-null only between launchQRService and the first result broadcast, or until onDestroy.
     * Both the create and remove methods check it, so at most one registration is live at a time.
     */
    private BroadcastReceiver receiverReadQRCodeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // A non-null saved state means the system is recreating this screen, for example after the
        // process was killed. The thrown exception lands in the catch, which resets the app
        // instead of rebuilding the screen halfway through the association flow.
        try {
            if (savedInstanceState != null) {
                throw new Exception();
            }

            this.initUI(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        // setContentView replaces the whole view tree, so the title and both button listeners must
        // be bound again. Android calls this only for configuration changes the activity declares
        // it handles itself.
        this.initUI(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen runs the same slide animation as the toolbar up arrow in
        // onSupportNavigateUp.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 104 is the request code openSettings uses for the app details screen. When the user
        // comes back, the scanner opens only if all three permissions are now granted; otherwise
        // nothing happens and the user can press the button again.
        if (requestCode == 104) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                this.launchReadQRCode();
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            //CAPTURE QR CODE FROM CAMERA OR FILE

            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            // parseActivityResult extracts the scanned text from the returned intent. When the
            // contents are null, because no code was read, the branch below does nothing and the
            // flow simply stops.
            IntentResult resultQR = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (resultQR != null) {
                if (resultQR.getContents() != null) {
                    final String barcodeContents = resultQR.getContents();

                    // A zero-delay post still moves the task start to a later turn of the main
                    // looper, after onActivityResult has returned. The task's onPreExecute, which
                    // shows the progress dialog, therefore runs outside this callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            new ProcessQRCodeAsyncTask(barcodeContents).execute();
                        }
                    }, 0);

                }
            } else {
                // A null parse result is passed on to the default handling.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the app locale again every time the screen comes to the front. The constant 11
        // goes where the settings activities pass the origin extra they receive.
        UtilLocale.setApplicationLocale(this, 11);

        //PAUSE DIALOG
        if (pauseAction != null) {
            // Only an existing PauseAction is told about the resume; none is created here.
            pauseAction.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters first, so a service result that arrives late cannot try to show dialogs on a
        // destroyed activity.
        this.removeReceiverReadQRCodeServiceInstant();

        //HIDE PROGRESS DIALOG IF IS VISIBLE
        hideProcessDialogFragment();

        parametersQRCode = null;
        pauseAction = null;
    }

    /**
     * Execute after pressed button AssociateDevice
     */
    private void requestPermissions() {
        //LOCKING THE ORIENTATION OF THE SCREEN
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Orientation is locked just before this request and unlocked at the start of
        // onPermissionsChecked, so the screen cannot rotate and rebuild its UI while the
        // permission prompts are open. Every one of the three permissions must be granted before
        // the scanner opens.
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        //UNLOCKING THE ORIENTATION OF THE SCREEN
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                        // Only a full grant opens the scanner. A permanent denial and an ordinary
                        // denial both show the settings dialog, so a partial grant, such as camera
                        // without storage, also ends there.
                        if (report.areAllPermissionsGranted()) {
                            //CAMERA PERMISSION OK
                            launchReadQRCode();
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            //CAMERA PERMISSION PERMANENTLY DENIED
                            showSettingsDialog();
                        } else {
                            //CAMERA PERMISSION DENIED
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a custom rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessarys_title);
        builder.setMessage(R.string.permission_CODE_QR);
        builder.setPositiveButton(R.string.permission_goto_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Going to settings is the only route back into the flow: the result of that
                // screen comes back as request 104.
                openSettings();
            }
        });
        builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel just closes the dialog and leaves the screen as it was.
                dialog.cancel();
            }
        });
        builder.show();
    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started for a result so that onActivityResult runs on return and can check the
        // permissions again.
        startActivityForResult(intent, 104);
    }

    /**
     * Create receiverReadQRCodeService instant
     */
    private void createReceiverReadQRCodeService() {
        // The null check keeps a retry from registering a second receiver while one is still
        // waiting.
        if (receiverReadQRCodeService == null) {
            receiverReadQRCodeService = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 0 means associated and 1 means failed with a message extra. Any other value,
                    // including the default 10000 used when the extra is missing, only hides the
                    // progress dialog and unregisters, with no dialog shown.
                    int result = intent.getIntExtra("result", 10000);

                    //HIDE PROGRESS DIALOG
                    hideProcessDialogFragment();

                    if (result == 0) {
                        //OK - DEVICE ASSOCIATED CORRECTLY
                        final DialogFragment dialogFragment = DialogOKFragment.newInstance(0, FirstStepsActivity.this.getString(R.string.dialog_text_title_ok_add_device), FirstStepsActivity.this.getString(R.string.dialog_text_content_ok_add_device));
                        dialogFragment.setCancelable(false);
                        // The display action is passed to PauseAction together with isStateSaved,
                        // the same way as every other dialog on this screen. Confirming this
                        // dialog leads to onPositiveClickDialogOK.
                        getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> dialogFragment.show(getSupportFragmentManager(), getClass().getName()));

                    } else if (result == 1) {
                        //ERROR ASSOCIATING DEVICE
                        String messageError = intent.getStringExtra("message");
                        // The message extra from the service becomes the dialog text. Retry calls
                        // launchQRService again and cancel does nothing.
                        final DialogFragment dialogFragment = DialogRetryFragment.newInstance(0, messageError);
                        dialogFragment.setCancelable(false);
                        getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> dialogFragment.show(getSupportFragmentManager(), getClass().getName()));

                    }

                    // The receiver is one-shot: it unregisters after the first broadcast, and a
                    // retry registers a new one in launchQRService.
                    removeReceiverReadQRCodeServiceInstant();
                }
            };

            // Registered on the application-context instance, the same one
            // removeReceiverReadQRCodeServiceInstant uses to unregister. The action string must
            // match the one the service broadcasts.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiverReadQRCodeService, new IntentFilter("com.symedor.signply.read-qr-code-service"));
        }
    }

    /**
     * Remove receiverReadQRCodeService
     */
    private void removeReceiverReadQRCodeServiceInstant() {
        // Both onReceive and onDestroy call this, and the null check makes sure the receiver is
        // unregistered only once.
        if (receiverReadQRCodeService != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiverReadQRCodeService);
            receiverReadQRCodeService = null;
        }
    }

    /**
     * Init UI components
     */
    private void initUI(Context context) {
        //CONTENT VIEW
        setContentView(R.layout.activity_firststeps);

        //SET SUPPORT ACTION BAR
        setSupportActionBar(findViewById(R.id.toolbar));
        // The up arrow enabled here is handled by onSupportNavigateUp.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_arrow_back);
        }

        //SET TITLE
        TextView title = findViewById(R.id.tv_new_version_text);
        // fromHtml renders the b tag, so the service name after the translated welcome text
        // appears in bold.
        title.setText(Html.fromHtml("¡" + this.getString(R.string.text_main_first_steps_welcome) + " <b>signing-service.example</b>!"));

        //BUTTON ASSOCIATE DEVICE
        Button associateDevice = findViewById(R.id.bt_associate_device);
        associateDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the whole association flow: permissions, then scan, decrypt, identifier
                // and service.
                FirstStepsActivity.this.requestPermissions();
            }
        });

        //BUTTON FIRST STEPS
        Button firstSteps = findViewById(R.id.bt_first_steps);
        firstSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click opens the first-steps web page through Util.runUrlActionView, passing
                // the clicked view along with the context from initUI.
                Util.runUrlActionView(context, "https://signing-service.example/signply/?utm_source=App&utm_medium=SIGNply_AndroidApp", view);
            }
        });
    }

    /**
     * Launch read QR code from camera or file
     */
    private void launchReadQRCode() {
        // Drops parameters from an earlier scan, so a retry after a failed parse cannot send old
        // data.
        parametersQRCode = null;

        //QR
        IntentQRCode intentQRCode = (IntentQRCode) new IntentQRCode(this)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setPrompt(this.getString(R.string.msg_qrcode_capture))
                .setCameraId(0)  // Use a specific camera of the device
                .setBeepEnabled(false)
                .setBarcodeImageEnabled(false)
                .setOrientationLocked(false)
                .setTimeout(60000);
        // Opens the scanner activity, set to QR codes only, camera 0, no beep and a 60000 ms
        // timeout. Its result comes back to onActivityResult under IntentIntegrator.REQUEST_CODE.
        intentQRCode.initiate();
    }

    /**
     * Show progress and launch the read QR code service
     */
    private void launchQRService() {
        // When the identifier task has already shown the progress dialog, only its content text
        // changes here. The receiver is registered before the service starts, so its result
        // broadcast cannot arrive unheard.
        this.showProcessDialogFragment(this.getString(R.string.text_please_wait), this.getString(R.string.dialog_text_content_add_device));
        this.createReceiverReadQRCodeService();

        //LAUNCH READ CODE QR SERVICE
        Service.runReadCodeService(this, parametersQRCode);
    }

    /**
     * Show process dialog
     *
     * @param title   title
     * @param content content
     */
    private void showProcessDialogFragment(String title, String content) {
        // Only one progress dialog exists at a time. The first call creates it with both texts,
        // and later calls change only the content. For example, the QR task shows its processing
        // text, then the identifier task and launchQRService replace just that content and keep
        // the original title.
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(title, content);
            progressDialog.setCancelable(false);
            getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> progressDialog.show(getSupportFragmentManager(), getClass().getName()));
        } else {
            progressDialog.setContent(content);
        }
    }

    /**
     * Hide process dialog
     */
    private void hideProcessDialogFragment() {
        if (progressDialog != null) {
            try {
                // dismissAllowingStateLoss also works after the state has been saved, and any
                // failure is logged and ignored so the fields below are still cleared.
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing progressDialog lets the next show create a new dialog. Clearing pauseAction
            // makes later dialogs use a new PauseAction.
            progressDialog = null;
            pauseAction = null;
        }
    }

    /**
     * Show error
     *
     * @param message error message
     */
    private void showError(String message) {
        //SHOWING THE DIALOG ERROR FRAGMENT
        final DialogFragment dialogFragment = DialogErrorFragment.newInstance(0, message);
        dialogFragment.setCancelable(false);
        // Not cancelable: the user must press the button, which calls onPositiveClickDialogError.
        getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> dialogFragment.show(getSupportFragmentManager(), getClass().getName()));
    }

    /**
     * Closing the error dialog leaves the screen as it is, so the user can start again with the
     * associate button.
     */
    @Override
    public void onPositiveClickDialogError(DialogFragment dialog) {
        //DO NOTHING
    }

    /**
     *
     * @param dialog dialog fragment
     */
    @Override
    public void onPositiveClickDialogOK(DialogFragment dialog) {
        // Operating-mode 1 is saved before the reset, so the restarted app reads the new mode.
        UtilPreference.setPreferenceInt(this, "operating-mode", 1);
        Util.reset(FirstStepsActivity.this);
    }

    /**
     * @param dialog dialog fragment
     */
    @Override
    public void onRetryClickDialogRetry(DialogFragment dialog) {
        // The retry reruns the service with the parametersQRCode already parsed and the identifier
        // already stored; it does not scan again.
        this.launchQRService();
    }

    /**
     * @param dialog dialog fragment
     */
    @Override
    public void onCancelClickDialogRetry(DialogFragment dialog) {
        //DO NOTHING
    }

    /**
     * Creates the PauseAction on first use, after onDestroy or after hideProcessDialogFragment has
     * cleared it.
     */
    private PauseAction getPauseAction() {
        if (pauseAction == null) {
            pauseAction = new PauseAction();
        }

        return pauseAction;
    }

    /**
     * Procesamiento de QRCODE en ASYNC TASK
     */
    private class ProcessQRCodeAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * hasError and msgError are written in doInBackground and read in onPostExecute; AsyncTask
         * runs the latter on the main thread after the former has finished.
         */
        private boolean hasError = false;
        private String msgError = "";
        private String qrCodeEncrypted;

        public ProcessQRCodeAsyncTask(String qrCodeEncrypted) {
            this.qrCodeEncrypted = qrCodeEncrypted;
        }

        private void setError(String msg) {
            hasError = true;
            msgError = msg;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts and creates the progress
            // dialog, or updates it if one already exists.
            FirstStepsActivity.this.showProcessDialogFragment(FirstStepsActivity.this.getString(R.string.text_please_wait), FirstStepsActivity.this.getString(R.string.text_process_qrcode));
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // A fixed 750 ms pause comes before decoding. If the thread is interrupted during
                // it, the outer catch reports the generic exception message.
                Thread.sleep(750);

                try {
                    // A decryption exception, a parse exception or a null parse result all give
                    // the same "QR code not valid" message.
                    String mensajeDesencriptado = Encrypted.decrypt(this.qrCodeEncrypted);

                    // The parsed value is stored on the activity even when it is null, so a failed
                    // parse also clears it.
                    parametersQRCode = ParametersCodeQR.parse(mensajeDesencriptado);
                    if (parametersQRCode == null) {
                        this.setError(FirstStepsActivity.this.getString(R.string.dialog_error_text_content_QRCODE_not_valid));
                    }
                } catch (Exception e) {
                    this.setError(FirstStepsActivity.this.getString(R.string.dialog_error_text_content_QRCODE_not_valid));
                }
            } catch (Exception e) {
                Log.d(FirstStepsActivity.this.TAG, "[ProcessQRCodeAsyncTask - doInBackground] Exception: " + e.getMessage());
                this.setError(FirstStepsActivity.this.getString(R.string.dialog_error_exception));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // An error hides the progress dialog before the error dialog is shown.
                if (hasError) {
                    //DIALOG ERROR
                    FirstStepsActivity.this.hideProcessDialogFragment();
                    FirstStepsActivity.this.showError(msgError);
                } else {
                    // On success the identifier task runs next and keeps the same progress dialog.
                    // It gets the application context, not the activity.
                    new GenerateIdentifierDeviceAsyncTask(FirstStepsActivity.this.getApplicationContext()).execute();
                }
            } catch (Exception e) {
                Log.d(FirstStepsActivity.this.TAG, "[ProcessQRCodeAsyncTask - onPostExecute] Exception: " + e.getMessage());
                e.printStackTrace();
                FirstStepsActivity.this.hideProcessDialogFragment();
                // An exception in this step is logged, and the user sees a snackbar on the
                // window's root view instead of a dialog.
                UtilSnackbar.show(FirstStepsActivity.this.getWindow().getDecorView().getRootView(), FirstStepsActivity.this.getString(R.string.snackbar_error));
            }
        }
    }

    /**
     * Generación del identificador del dispositivo en ASYNC TASK
     */
    private class GenerateIdentifierDeviceAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * The application context passed in, used to generate and store the identifier.
         */
        private Context context;
        private boolean hasError = false;
        private String msgError = "";

        public GenerateIdentifierDeviceAsyncTask(Context context) {
            this.context = context;
        }

        private void setError(String msg) {
            hasError = true;
            msgError = msg;
        }

        @Override
        protected void onPreExecute() {
            // Changes the open progress dialog's content to the identifier-generation text.
            FirstStepsActivity.this.showProcessDialogFragment(FirstStepsActivity.this.getString(R.string.text_please_wait), FirstStepsActivity.this.getString(R.string.dialog_text_content_generate_identifier));
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // A fixed 500 ms pause, handled the same way as in the QR task.
                Thread.sleep(500);

                try {
                    // The identifier is trimmed, so one made only of spaces counts as empty and is
                    // an error. A null from generate makes trim throw, and the catch below reports
                    // the same error. Only a non-blank value is saved, under "identifier-device".
                    final String identifier = Identifier.generate(context).trim();
                    if ("".equals(identifier)) {
                        this.setError(FirstStepsActivity.this.getString(R.string.dialog_error_text_content_generate_identifier));
                    } else {
                        UtilPreference.setPreferenceString(context, "identifier-device", identifier);
                    }
                } catch (Exception e) {
                    this.setError(FirstStepsActivity.this.getString(R.string.dialog_error_text_content_generate_identifier));
                }
            } catch (Exception e) {
                Log.d(FirstStepsActivity.this.TAG, "[GenerateIdentifierDeviceAsyncTask - doInBackground] Exception: " + e.getMessage());
                this.setError(FirstStepsActivity.this.getString(R.string.dialog_error_exception));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // An error shows the error dialog. Success calls launchQRService, which updates
                // the same progress dialog and starts the service.
                if (hasError) {
                    //DIALOG ERROR
                    FirstStepsActivity.this.hideProcessDialogFragment();
                    FirstStepsActivity.this.showError(msgError);
                } else {
                    //OK - LAUNCH READ QR CODE SERVICE
                    FirstStepsActivity.this.launchQRService();
                }
            } catch (Exception e) {
                Log.d(FirstStepsActivity.this.TAG, "[GenerateIdentifierDeviceAsyncTask - onPostExecute] Exception: " + e.getMessage());
                e.printStackTrace();
                FirstStepsActivity.this.hideProcessDialogFragment();
                // Like the QR task, a failure here ends the flow with a snackbar and no dialog.
                UtilSnackbar.show(FirstStepsActivity.this.getWindow().getDecorView().getRootView(), FirstStepsActivity.this.getString(R.string.snackbar_error));
            }
        }
    }
}
