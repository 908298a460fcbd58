/*
 * Validates a customization text file received as the launching intent's data URI and, if it is
 * valid, installs it and records it in preferences. onCreate checks the language preference and
 * registers a local receiver that copies progress messages into the status text. It then either
 * requests read permission (file-scheme URIs) or goes straight to readyFile. ReadyFileAsyncTask
 * checks the file name and parses and validates its INI content off the main thread; custom() then
 * asks for confirmation when a customization already exists, before FinalizeCustomAsyncTask
 * replaces the stored file. The fields uri, name and custom carry data between these steps, and
 * every dialog is shown through the same PauseAction.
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

import com.symedor.signply.Configuration.Custom;
import com.symedor.signply.Configuration.ResultCustom;
import com.symedor.signply.Dialog.DialogConfirmationFragment;
import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.Dialog.DialogOKFragment;
import com.symedor.signply.R;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Util.UtilUri;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import org.ini4j.Ini;

/**
 * Implements the three dialog listener interfaces so the error, OK and confirmation dialogs report
 * clicks back here: error and negative confirmation call exit(), positive confirmation starts the
 * install, and OK finishes and resets.
 */
public class ReadyCustomActivity extends AppCompatActivity
        implements DialogErrorFragment.DialogErrorFragmentListener,
        DialogOKFragment.DialogOKFragmentListener,
        DialogConfirmationFragment.DialogConfirmationFragmentListener
{

    private final String TAG = ReadyCustomActivity.class.getName();

    //Task receiver
    private BroadcastReceiver receiverTaskAsync;
    private TextView text_process;
    /**
     * Created lazily by getPauseAction; onResume calls resume() on it only once some dialog has
     * been requested.
     */
    private PauseAction pauseAction;

    /**
     * Data URI of the launching intent, read by both background tasks and cleared in onDestroy.
     */
    private Uri uri;
    /**
     * File name resolved from uri by ReadyFileAsyncTask on its background thread, later passed to
     * Custom.addFileCustom and saved as the signply-custom-name-file preference.
     */
    String name;
    /**
     * Copy of the signply-custom preference taken in onCreate; when true, custom() asks before
     * replacing, and FinalizeCustomAsyncTask deletes the earlier file first.
     */
    boolean custom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate()");

        try{
            // A non-null saved state means the activity is being recreated; throwing sends control
            // to the catch block, which resets the app instead of resuming a half-finished
            // process.
            if(savedInstanceState != null) throw new Exception();

            // Get URI and MIME type of the intent.
            Intent intent = getIntent();
            uri = intent.getData();

            if(uri!=null)
            {
                Log.d(TAG, "Uri: " + uri.toString());
                try {
                    // Grants read access on the URI to this app's own package; any failure is
                    // ignored and the flow continues.
                    grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    //
                }
            }

            Log.d(TAG, "Mime Type: " + intent.getType());

            UtilLocale.setApplicationLocale(this,30);

            //Comprobamos si la aplicación ya está personalizada
            this.custom = UtilPreference.getPreferenceBoolean(this, "signply-custom", false);

            setContentView(R.layout.activity_ready_custom);

            //Obtenemos vistas
            text_process=findViewById(R.id.text_process);
            text_process.setText(R.string.text_process_initializing);

            // Registered once per instance and unregistered in onDestroy; both tasks broadcast on
            // the com.symedor.signply.custom action with a message extra, which this receiver
            // writes into text_process.
            if(receiverTaskAsync==null){
                receiverTaskAsync=new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        text_process.setText(intent.getStringExtra("message"));
                    }
                };
                LocalBroadcastManager.getInstance(this).registerReceiver(receiverTaskAsync,new IntentFilter("com.symedor.signply.custom"));
            }

            // Only a language-selected preference of exactly "es" lets the process continue; null
            // or any other value shows the unsupported-functionality error, whose button calls
            // exit().
            String lang = UtilPreference.getPreferenceString(this, "language-selected", null);

            //Funcionalidad no soportada para idiomas distintos al castellano
            if(lang == null || !lang.equals("es")) {
                showError(getString(R.string.error_custom_unsupported_functionality));
                return;
            }

            // A file-scheme URI needs READ_EXTERNAL_STORAGE before it can be read, so it goes
            // through the permission request; content URIs and a null URI go straight to
            // readyFile.
            if(uri != null && "file".equals(uri.getScheme())) {
                //El fichero tiene esquema file, se requieren permisos
                requestPermissions();
            } else {
                //Resto de casos, se prepara el fichero directamente
                readyFile();
            }

        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"Reinicio de app");
            // Any exception during setup, including the deliberate one for saved state, ends in
            // Util.reset.
            Util.reset(this);
        }
    }

    /**
     * Método que comprueba si hay permisos de lectura.
     *
     */
    private void requestPermissions() {
        // Locks orientation while the system permission prompt is up, because a rotation would
        // recreate the activity and onCreate resets the app when it sees saved state; each
        // listener callback unlocks it again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Dexter.withContext(this)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        readyFile();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        showSettingsDialog();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // No rationale is shown; the request simply continues to the system
                        // prompt.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Mostramos diálogo con los permisos necesarios para la aplicación.
     *
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose between opening settings and exiting.
        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessary_title);
        builder.setMessage(R.string.permission_READ_EXTERNAL_STORAGE_readycustom_activity);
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
        // Request code 102 is matched in onActivityResult, which re-checks the permission once the
        // user returns from the settings screen.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 102){
            // resultCode is not consulted; only the current granted state decides between
            // readyFile and exit.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Se ha dado el permiso
                readyFile();
            } else {
                //No se ha obtenido el permiso
                exit();
            }
        } else
            super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Método que finaliza la aplicación.
     *
     */
    private void exit(){
        // Finishes and also removes the task, unlike the plain finish used by
        // ReadyListCustomActivity.
        finishAndRemoveTask();
        overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        UtilLocale.setApplicationLocale(this,30);

        if(pauseAction != null){
            pauseAction.resume();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The null check covers an onCreate that failed before registering the receiver.
        if(receiverTaskAsync!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTaskAsync);
            receiverTaskAsync=null;
        }
        text_process=null;
        uri = null;
    }

    /**
     * Preparamos el fichero de personalización.
     */
    private void readyFile(){
        // Each call starts a new task; the permission grant callback and onActivityResult both
        // lead here.
        new ReadyFileAsyncTask(this).execute();
    }

    /**
     * Tarea que personaliza la aplicación.
     */
    private void custom() {

        // Already customized: the confirmation dialog names the previously stored file (empty if
        // that preference is missing), and the answer arrives in onPositiveClickDialogConfirmation
        // or onNegativeClickDialogConfirmation.
        if(custom) {
            //Ya ha sido customizada, la instalación anterior se eliminará
            DialogFragment dialog = DialogConfirmationFragment.newInstance(0,
                    getString(R.string.dialog_text_title_exits_custom),
                    String.format(getString(R.string.dialog_text_content_exits_custom), UtilPreference.getPreferenceString(this, "signply-custom-name-file", "")));
            dialog.setCancelable(false);
            // The show action is handed to PauseAction together with whether the fragment
            // manager's state is already saved, since showing a DialogFragment after state saving
            // throws IllegalStateException.
            getPauseAction().pause(
                    getSupportFragmentManager().isStateSaved(),
                    () -> dialog.show(getSupportFragmentManager(), getClass().getName())
            );
        } else
            new FinalizeCustomAsyncTask(this).execute();
    }


    /**
     * Método que muestra el diálogo de error.
     *
     * @param msg mensaje de error
     */
    public void showError(String msg) {
        DialogFragment dialog = DialogErrorFragment.newInstance(0, msg);
        dialog.setCancelable(false);
        getPauseAction().pause(
                getSupportFragmentManager().isStateSaved(),
                () -> dialog.show(getSupportFragmentManager(), getClass().getName())
        );
    }

    @Override
    public void onPositiveClickDialogOK(DialogFragment dialog) {
        //Finalizamos la aplicación
        finishAndRemoveTask();
        // OK on the success dialog finishes this task and then resets the app through Util.reset.
        Util.reset(this);
    }

    @Override
    public void onPositiveClickDialogError(DialogFragment dialog) {
        exit();
    }

    @Override
    public void onPositiveClickDialogConfirmation(DialogConfirmationFragment dialog) {
        new FinalizeCustomAsyncTask(this).execute();
    }

    @Override
    public void onNegativeClickDialogConfirmation(DialogConfirmationFragment dialog) {
        exit();
    }

    /**
     * @return
     * the Pause Action class. */
    private PauseAction getPauseAction() {
        if (pauseAction == null) pauseAction = new PauseAction();
        return pauseAction;
    }

    @Override
    public void onBackPressed(){
        //No se hace nada para evitar que el usuario retroceda en la aplicación.
    }

    /**
     * Tarea que prepara el fichero de personalización.
     */
    private class ReadyFileAsyncTask extends AsyncTask<Void, Void, Void>
    {
        Context context;
        private boolean hasError=false;
        private String msgError ="";

        public ReadyFileAsyncTask(Context context){
            super();
            this.context=context;
        }

        /**
         * Stores the message that onPostExecute shows on the main thread; each check returns right
         * after calling it.
         */
        private void setError(String msg){
            hasError=true;
            msgError=msg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // The sleeps only space out the progress messages; no result depends on them.
                Thread.sleep(500);

                // One Intent is reused for every progress broadcast; each putExtra replaces the
                // previous message.
                Intent intent=new Intent("com.symedor.signply.custom");
                intent.putExtra("message", context.getString(R.string.text_custom_process_getting_file));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                //Obtenemos el nombre del fichero de personalizacion a través del uri
                name = UtilUri.getNameDocumentFromUri(context, uri);

                // The two checks below accept only names that start with SIGNply_ and end in .txt,
                // both case-sensitive; for SIGNply_demo.txt (length 16) the second test is
                // startsWith(".txt", 12), which matches, and a name failing either check gets the
                // unsupported-file message.
                Log.d(TAG,"Nombre de fichero de personalización: "+name);

                //El nombre debe comenzar por SIGNply_
                if(!name.startsWith("SIGNply_")){
                    setError(getString(R.string.text_custom_file_no_support));
                    return null;
                }

                //El fichero debe de tener la extensión txt
                if(!name.startsWith(".txt", name.length()-4)){
                    setError(getString(R.string.text_custom_file_no_support));
                    return null;
                }

                Thread.sleep(250);

                intent.putExtra("message", context.getString(R.string.text_custom_process_reading_file));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                Ini ini;

                try {
                    // Parsing failures get their own message instead of the generic exception
                    // message.
                    ini = UtilUri.getInifromUri(context, uri);
                } catch (Exception e) {
                    setError(getString(R.string.text_custom_error_getting_file));
                    return null;
                }

                Thread.sleep(250);

                intent.putExtra("message", context.getString(R.string.text_custom_process_processing_file));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                //Validamos el fichero
                ResultCustom resultCustom = Custom.validate(context, ini);

                // Custom.validate reports success as code 0; any other code shows its error text,
                // and custom() is not reached.
                if(resultCustom.getCode() != 0) {
                    //Mostramos error
                    setError(resultCustom.getError());
                }

            } catch (Exception e){
                Log.d(TAG,"[CustomActivity - ReadyFileAsyncTask - doInBackground] Exception: " + e.getCause());
                e.printStackTrace();
                // Any other exception, including an interrupted sleep, ends in the generic
                // customization error.
                setError(getString(R.string.error_custom_exception));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            //Si hay error
            if (hasError) {
                // onPostExecute runs on the main thread, so it can show dialogs; success continues
                // into custom().
                showError(msgError);
            } else {
                //Se inicia el proceso de personalización
                custom();
            }
        }
    }

    /**
     * Tarea que personaliza la aplicación.
     */
    private class FinalizeCustomAsyncTask extends AsyncTask<Void, Void, Void>
    {
        Context context;
        private boolean hasError=false;
        private String msgError ="";

        public FinalizeCustomAsyncTask(Context context){
            super();
            this.context=context;
        }

        private void setError(String msg){
            hasError=true;
            msgError=msg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                Intent intent=new Intent("com.symedor.signply.custom");
                intent.putExtra("message", context.getString(R.string.text_custom_process_customizing));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                Thread.sleep(250);

                //Eliminamos la personalización anterior
                if(custom){
                    // When a customization exists, the old file is removed first; a failure there
                    // stops before anything is copied or any preference is written.
                    try {
                        Custom.removeFileCustom(context);
                    } catch (Exception e) {
                        setError(getString(R.string.error_custom_delete_file));
                        return null;
                    }
                    UtilPreference.removePreference(context, "signply-custom-name-file");
                }

                //Copiamos el fichero de personalización
                try {
                    // Copies the file at uri under the name resolved by ReadyFileAsyncTask; on
                    // failure none of the three preferences below is written.
                    Custom.addFileCustom(context, uri, name);
                } catch (Exception e) {
                    setError(getString(R.string.error_custom_create_file));
                    return null;
                }

                // The stored name is what the confirmation dialog shows on a later run, and
                // signply-custom is what onCreate reads into the custom field.
                UtilPreference.setPreferenceString(context,"signply-custom-name-file",name);
                UtilPreference.setPreferenceBoolean(context,"signply-custom",true);
                UtilPreference.setPreferenceBoolean(context,"signply-setup",true);

            } catch (Exception e){
                Log.d(TAG,"[CustomActivity - FinalizeCustomAsyncTask - doInBackground] Exception: " + e.getCause());
                e.printStackTrace();
                setError(getString(R.string.error_custom_exception));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            //Si hay error
            if (hasError) {
                showError(msgError);
            } else {
                //Mostramos mensaje de fin de personalización
                String title = getString(R.string.dialog_text_title_ok_custom);
                String content = getString(R.string.dialog_text_content_ok_custom);

                // Non-cancelable success dialog; its button leads to onPositiveClickDialogOK.
                DialogFragment dialog = DialogOKFragment.newInstance(0, title, content);
                dialog.setCancelable(false);
                getPauseAction().pause(
                        getSupportFragmentManager().isStateSaved(),
                        () -> dialog.show(getSupportFragmentManager(), getClass().getName())
                );
            }
        }
    }
}
