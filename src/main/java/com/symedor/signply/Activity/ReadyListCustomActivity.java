/*
 * Prepares a stored PDF for the next screen, building a signature configuration around it. It
 * reads an origin code and a document name from the intent extras, requests read permission, and
 * then runs ReadyDocumentAsyncTask off the main thread. That task broadcasts progress messages to
 * a local receiver that updates the status text, sets the document name and path on a
 * configuration from ConfigurationAutonomous, loads the document through Storage into a cache
 * path, and packs everything into a Bundle. On success onPostExecute starts RadaeeActivity with
 * that bundle and finishes; on failure an error dialog leads to exit().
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
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symedor.signply.Configuration.ConfigurationAutonomous;
import com.symedor.signply.Configuration.ConfigurationSignature;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogErrorFragment;
import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilBundle;
import com.symedor.signply.Util.UtilLocale;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;

/**
 * Only the error dialog reports back here, and its button leads to exit().
 */
public class ReadyListCustomActivity extends AppCompatActivity
        implements DialogErrorFragment.DialogErrorFragmentListener
{

    private final String TAG = ReadyListCustomActivity.class.getName();

    //Receiver de la tarea
    private BroadcastReceiver receiverTaskAsync;
    //Vistas
    private TextView text_process;
    /**
     * Hidden in onCreate and not touched elsewhere in this class.
     */
    private ImageView iv_by_symedor;

    /**
     * Origin code from the extras, 0 without extras; it selects the locale in onCreate and
     * onResume and the folder the document is read from, and it is copied into the bundle for the
     * next activity.
     */
    private int origin;
    /**
     * Device document name from the document-name-device extra, used both as the file name in the
     * path and, minus its extension, as the configuration's document name.
     */
    private String nameDocument;

    //Pause Action
    private PauseAction pauseAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate()");
        try
        {
            // Recreation with saved state is not resumed: the thrown exception sends control to
            // the catch block, which resets the app.
            if(savedInstanceState != null) throw new Exception();

            Bundle bundle = getIntent().getExtras();
            if(bundle!=null){
                origin =bundle.getInt("origin");
                nameDocument =bundle.getString("document-name-device");
            }

            UtilLocale.setApplicationLocale(this,origin);

            setContentView(R.layout.activity_ready);

            //Obtenemos vistas
            text_process=findViewById(R.id.text_process);
            text_process.setText(R.string.text_process_initializing);
            iv_by_symedor=findViewById(R.id.text_by_symedor);
            iv_by_symedor.setVisibility(ImageView.INVISIBLE);

            // Listens on the com.symedor.signply.ready-autonomous action that
            // ReadyDocumentAsyncTask broadcasts on; unregistered in onDestroy.
            if(receiverTaskAsync==null){
                receiverTaskAsync=new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        text_process.setText(intent.getStringExtra("message"));
                    }
                };
                LocalBroadcastManager.getInstance(this).registerReceiver(receiverTaskAsync,new IntentFilter("com.symedor.signply.ready-autonomous"));
            }

            // Unlike ReadyCustomActivity, permission is always requested, since the document is
            // read through a path on external storage.
            requestPermissions();

        } catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"Reinicio de app");
            Util.reset(this);
        }
    }

    /**
     * Método que comprueba si hay permisos de lectura.
     *
     */
    private void requestPermissions() {
        // Orientation stays locked during the permission prompt so a rotation cannot recreate the
        // activity, which onCreate would turn into an app reset; every callback unlocks it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Dexter.withContext(this)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        readyDocument();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        showSettingsDialog();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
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

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 102 brings the user back to onActivityResult, which checks the permission
        // again and either proceeds or exits.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 102){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //Se ha dado el permiso
                readyDocument();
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
        // Plain finish with a slide animation; the task stays, unlike ReadyCustomActivity's exit.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        UtilLocale.setApplicationLocale(this,origin);

        if(pauseAction != null){
            pauseAction.resume();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(receiverTaskAsync!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTaskAsync);
            receiverTaskAsync=null;
        }
    }

    /**
     * Preparamos el documento.
     */
    private void readyDocument(){
        new ReadyDocumentAsyncTask(this).execute();
    }

    /**
     * Método que muestra el diálogo de error.
     *
     * @param msg mensaje de error
     */
    public void showError(String msg) {
        DialogFragment dialog = DialogErrorFragment.newInstance(0, msg);
        dialog.setCancelable(false);
        // The show action is handed to PauseAction with the fragment manager's saved-state flag,
        // as showing a DialogFragment after state is saved throws; onResume resumes the same
        // instance.
        getPauseAction().pause(
                getSupportFragmentManager().isStateSaved(),
                () -> dialog.show(getSupportFragmentManager(), getClass().getName())
        );
    }

    @Override
    public void onPositiveClickDialogError(DialogFragment dialog) {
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
     * Tarea que prepara el documento.
     */
    private class ReadyDocumentAsyncTask extends AsyncTask<Void, Void, Void>
    {
        Context context;
        private Bundle bundle;
        private boolean hasError=false;
        private String msgError ="";

        public ReadyDocumentAsyncTask(Context context){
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
                // One Intent is reused; each putExtra replaces the message before the next send.
                Intent intent=new Intent("com.symedor.signply.ready-autonomous");
                intent.putExtra("message", context.getString(R.string.text_process_getting_configuration));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                Thread.sleep(500);

                // ConfigurationAutonomous.get supplies the base configuration, and the steps below
                // fill in the name and paths before it is bundled.
                ConfigurationSignature config = ConfigurationAutonomous.get(context);
                String pathDocument = "";

                // The extension is compared as defined and fully upper-cased; a matching name
                // loses Ctes.EXTENSION_PDF.length() characters from its end, and any other name
                // leaves the document name empty. With a four-character extension, a 10-character
                // name keeps its first 6 characters.
                if(nameDocument.endsWith(Ctes.EXTENSION_PDF) || nameDocument.endsWith(Ctes.EXTENSION_PDF.toUpperCase())) {
                    //Guardamos el nombre del documento recortando la extensión
                    config.setDocumentName(nameDocument.substring(0, nameDocument.length() - Ctes.EXTENSION_PDF.length()));
                } else {
                    config.setDocumentName("");
                }

                intent.putExtra("message", context.getString(R.string.text_process_preparing_document));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                Thread.sleep(100);

                // Origin 12 reads from the pending-document folder and also records the full path
                // as the device path; origin 13 reads from the signed-document folder without
                // recording it. Both join the external storage root, the folder and the name with
                // File.separator.
                if(origin == 12){
                    pathDocument = Environment.getExternalStorageDirectory()
                            + File.separator
                            + config.getListPendingDocumentPath()
                            + File.separator
                            + nameDocument;
                    config.setPathDocumentDevice(pathDocument);
                } else if (origin == 13) {
                    pathDocument = Environment.getExternalStorageDirectory()
                            + File.separator
                            + config.getListSignedDocumentPath()
                            + File.separator
                            + nameDocument;
                }

                // The device path and the tmp_doc_n_ prefix go to Storage.loadCustomDocument,
                // whose result becomes the configuration's PDF cache path.
                config.setPdfPathCache(Storage.loadCustomDocument(context, pathDocument, "tmp_doc_n_"));

                // The configuration becomes the extras bundle for the next activity, with origin
                // added so it receives the same code.
                bundle=UtilBundle.getBundle(config);
                bundle.putInt("origin", origin);
            } catch (Exception e){
                Log.d(TAG,"[ReadyListCustomActivity - ReadyDocumentAsyncTask - doInBackground] Exception: " + e.getCause());
                e.printStackTrace();
                // Unlike ReadyCustomActivity, the error text here is the raw exception message,
                // not a string resource.
                setError("Exception: " + e.getMessage());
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
                //Si todo ha ido bien avanzamos a la Activity con el documento listo para firmar
				Intent intent = new Intent(context, RadaeeActivity.class);
                // bundle is set only when doInBackground completed without error, which is the
                // only case that reaches this branch.
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                // Finishing removes this screen, so going back from the next activity does not
                // return here.
                finish();
            }
        }
    }

}
