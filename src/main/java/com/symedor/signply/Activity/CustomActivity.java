/*
 * Shows the stored customization file named in preferences, and lets the user save a copy to
 * device storage, share it, or delete it. onCreate parses the file with ini4j into a key-value map
 * through Custom.getParameters. When the app build is marked custom, it also loads a second map
 * from the bundled custom.txt asset, and Custom.customFromCustom fills the layout from both maps.
 * Save asks for write permission through Dexter, then runs a background task. Delete goes through
 * a confirmation dialog whose positive callback wipes the file and resets the app. nameCustomFile,
 * set in onCreate, is shared by the share, save and delete paths.
 */
package com.symedor.signply.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.symedor.signply.Configuration.Custom;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogConfirmationFragment;
import com.symedor.signply.Dialog.ProgressDialogFragment;
import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.Assets;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Util.UtilSnackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import org.ini4j.Ini;

public class CustomActivity extends AppCompatActivity implements DialogConfirmationFragment.DialogConfirmationFragmentListener {

    /**
     * Log tag, the fully qualified class name.
     */
    private final String TAG = CustomActivity.class.getName();

    /**
     * Created lazily by getPauseAction; onResume calls resume on it only once it exists.
     */
    private PauseAction pauseAction;
    /**
     * Name of the file under files/custom, read from the "signply-custom-name-file" preference in
     * onCreate; share and save build their paths from it, so it stays empty if that lookup throws.
     */
    private String nameCustomFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");

        try {

            // A restored instance is not rebuilt in place: throwing here lands in the outer catch,
            // which calls Util.reset.
            if (savedInstanceState != null) {
                throw new Exception();
            }

            setContentView(R.layout.activity_custom);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_arrow_back);
            }

            LinearLayout custom = findViewById(R.id.custom);
            // When the installed app is flagged as custom, the bundled custom.txt asset must parse
            // into a non-empty map; otherwise a snackbar is shown and onCreate returns with the
            // layout unfilled.
            boolean appCustom = UtilPreference.getPreferenceBoolean(this, "signply-custom-apk", false);
            // Stays null for non-custom builds and is passed to customFromCustom as null in that
            // case.
            LinkedHashMap<String, String> map_values_apk = null;
            if (appCustom) {
                try {

                    Ini config = Assets.fromAssets(this, "custom.txt");
                    if (config == null) {
                        throw new Exception();
                    }

                    map_values_apk = Custom.getParameters(config);
                    if (map_values_apk == null || map_values_apk.isEmpty()) {
                        throw new Exception();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    UtilSnackbar.show(getWindow().getDecorView().getRootView(), getString(R.string.snackbar_error));
                    return;
                }
            }

            Ini config = null;
            LinkedHashMap<String, String> map_values_file = null;

            // A failure reading the file here is only logged; config stays null and the next block
            // turns that into the error snackbar.
            try {
                nameCustomFile = UtilPreference.getPreferenceString(this, "signply-custom-name-file", "");
                config = new Ini(new File(getFilesDir() + File.separator + "custom" + File.separator + nameCustomFile));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing, unreadable or parameterless file all end the same way: error snackbar and
            // an early return before the layout is filled.
            try {
                if (config == null) {
                    throw new Exception();
                }

                map_values_file = Custom.getParameters(config);
                if (map_values_file == null || map_values_file.isEmpty()) {
                    throw new Exception();
                }

            } catch (Exception e) {
                e.printStackTrace();
                UtilSnackbar.show(getWindow().getDecorView().getRootView(), getString(R.string.snackbar_error));
                return;
            }

            // Fills the custom LinearLayout from the file map, with the asset map alongside it
            // when one was loaded.
            Custom.customFromCustom(this, custom, map_values_apk, map_values_file);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            Util.reset(this);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom, menu);
        // MenuBuilder is AppCompat's menu implementation; enabling optional icons shows icons
        // beside overflow entries.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.save_custom:
                // Saving needs write storage permission, so it starts with the permission request;
                // saveCustom runs only once that is granted.
                requestPermissions();
                return true;

            case R.id.share_custom:
                try {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // Shares the same file onCreate parsed, exposed through the FileProvider
                    // authority "com.symedor.signply.files" as a text/plain stream; if no app can
                    // handle the send, nothing is shown.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.symedor.signply.files", new File(getFilesDir() + File.separator + "custom" + File.separator + nameCustomFile)));
                    intent.setType("text/plain");
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_custom_title)));

                } catch (Exception e) {
                    e.printStackTrace();
                    UtilSnackbar.show(getWindow().getDecorView().getRootView(), getString(R.string.error_custom_share));
                }
                return true;

            case R.id.delete_custom:
                // Id 0 and non-cancelable, so the user must press one of the two buttons; the
                // answer arrives in onPositiveClickDialogConfirmation or
                // onNegativeClickDialogConfirmation.
                DialogFragment dialogDelete = DialogConfirmationFragment.newInstance(0, getString(R.string.dialog_text_title_delete_custom), getString(R.string.dialog_text_content_delete_custom));
                dialogDelete.setCancelable(false);
                // The show call goes through PauseAction together with whether the fragment
                // manager's state is already saved, since showing a fragment after state save
                // throws.
                getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> dialogDelete.show(getSupportFragmentManager(), getClass().getName()));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 101 is the return from the app settings screen opened by openSettings; the save
        // proceeds only if write permission was granted there, otherwise nothing happens.
        if (requestCode == 101) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveCustom();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (pauseAction != null) {
            pauseAction.resume();
        }

    }

    @Override
    public void onBackPressed() {
        // Back and Up both finish with the same slide animation pair.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lazily creates the single PauseAction used by both the delete dialog and the save progress
     * dialog.
     */
    private PauseAction getPauseAction() {
        if (pauseAction == null) {
            pauseAction = new PauseAction();
        }
        return pauseAction;
    }

    private void saveCustom() {

        SaveCustomDeviceAsyncTask loadDocument = new SaveCustomDeviceAsyncTask(this, nameCustomFile);
        loadDocument.execute();

    }

    /**
     * Copies the custom file to device storage off the main thread while a non-cancelable progress
     * dialog is shown. Orientation is locked from onPreExecute to onPostExecute, so a rotation
     * cannot recreate the activity mid-save; a recreated CustomActivity would reset the app in
     * onCreate.
     */
    private class SaveCustomDeviceAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean hasError = false;
        private String msgError = "";
        private Context context;
        private String name;
        private ProgressDialogFragment progressDialog;

        public SaveCustomDeviceAsyncTask(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        private void setError(String msgError) {
            this.hasError = true;
            this.msgError = msgError;
        }

        @Override
        protected void onPreExecute() {
            // Locked here and unlocked in onPostExecute, keeping the activity in one orientation
            // while the task runs.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.text_custom_please_wait), getString(R.string.text_custom_saving));
            progressDialog.setCancelable(false);
            getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> progressDialog.show(getSupportFragmentManager(), getClass().getName()));
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Fixed one-second delay before the copy, so the progress dialog stays up at least
                // that long.
                Thread.sleep(1000);
                // Source is files/custom/<name> and destination folder is Ctes.FOLDER_CUSTOM,
                // under the same name; any failure is recorded through setError instead of thrown,
                // since this runs on a worker thread.
                Storage.addSavingCustom(context, context.getFilesDir() + File.separator + "custom" + File.separator + name, Ctes.FOLDER_CUSTOM, name);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "[SaveCustomDeviceAsyncTask - doInBackground] Exception: " + e.getMessage());
                setError(getString(R.string.snackbar_error_save_custom));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                if (progressDialog != null) {
                    // dismissAllowingStateLoss avoids a crash if the activity state was saved
                    // while the task ran.
                    progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }

                // Only the fixed save-error text is shown; msgError is stored but not displayed.
                if (hasError) {
                    UtilSnackbar.show(getWindow().getDecorView().getRootView(), getString(R.string.snackbar_error_save_custom));
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "[SaveCustomDeviceAsyncTask - onPostExecute] Exception: " + e.getMessage());
                UtilSnackbar.show(getWindow().getDecorView().getRootView(), getString(R.string.snackbar_error_save_custom));
            }

        }

    }

    /**
     * Orientation is locked while the Dexter prompt is up and unlocked in its callback.
     */
    private void requestPermissions() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        Dexter.withContext(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // Any refusal, permanent or not, leads to the same dialog offering the app
                        // settings screen.
                        if (report.areAllPermissionsGranted()) {
                            saveCustom();
                        } else {
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showSettingsDialog();
                            } else {
                                showSettingsDialog();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // No rationale is shown; the system request continues straight away.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();

    }

    private void showSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable, so the user must choose settings or cancel; cancel just closes it and
        // the save is dropped.
        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessary_title);
        builder.setMessage(R.string.permission_WRITE_EXTERNAL_STORAGE_custom_activity);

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
            }
        });

        builder.show();

    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 101 is matched in onActivityResult, which rechecks the permission on
        // return.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onPositiveClickDialogConfirmation(DialogConfirmationFragment dialog) {

        try {
            // Deletes the stored custom file, clears the saved file name, sets "signply-setup" to
            // true, then resets the app; any exception along the way shows a snackbar instead.
            Custom.removeFileCustom(this);

            UtilPreference.removePreference(this, "signply-custom-name-file");
            UtilPreference.setPreferenceBoolean(this, "signply-setup", true);
            Util.reset(this);

        } catch (Exception e) {
            UtilSnackbar.show(getWindow().getDecorView().getRootView(), getString(R.string.snackbar_error));
        }

    }

    /**
     * Declining the delete needs no action; the dialog just closes.
     */
    @Override
    public void onNegativeClickDialogConfirmation(DialogConfirmationFragment dialog) {

    }

}
