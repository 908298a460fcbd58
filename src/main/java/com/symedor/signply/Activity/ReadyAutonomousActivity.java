package com.symedor.signply.Activity;

import ESS.Util.ReturnESS;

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
import android.view.View;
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
import com.symedor.signply.ESS.ESSAccess;
import com.symedor.signply.R;
import com.symedor.signply.Radaee.CoordinatesRadaee;
import com.symedor.signply.Radaee.UtilRadaee;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilBundle;
import com.symedor.signply.Util.UtilLocale;
import com.symedor.signply.Util.UtilUri;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.radaee.pdf.Document;

/**
 * Actividad "Ready" que prepara la configuración y el documento a firmar, valida el posicionamiento del widget
 * y finalmente abre RadaeeActivity con el bundle obtenido con los datos de configuración.
 */
public class ReadyAutonomousActivity extends AppCompatActivity implements DialogErrorFragment.DialogErrorFragmentListener {
    /**
     * Instancia de PauseAction.
     */
    private PauseAction pauseAction;
    /**
     * Etiqueta de esta actividad.
     */
    private final String TAG = ReadyAutonomousActivity.class.getName();
    /**
     * Imagen de marca mostrada en la vista.
     */
    private ImageView iv_by_symedor;
    /**
     * Nombre del documento reciente, utilizado por la actividad de origen.
     */
    private String nameRecent;
    /**
     * Origen de la ejecución de esta actividad.
     */
    private int origin;
    /**
     * Uri del documento recibido.
     */
    private Uri uri;
    /**
     * Texto indicador de proceso.
     */
    private TextView text_process;
    /**
     * Receptor para constrolar los mensajes de las tareas en segundo plano.
     */
    private BroadcastReceiver receiverTaskAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        try {
            // No restaurar la instancia.
            if (savedInstanceState != null) {
                // A saved state means the activity is being recreated after rotation or process
                // death; throwing sends it to the catch below, which resets the app instead of
                // restoring a half-finished preparation.
                throw new Exception();
            }
            // Comprobar si no hay parametros nulos.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // getInt returns 0 when "origin" is absent, and 0 matches none of the origin
                // branches used later.
                origin = bundle.getInt("origin");
                nameRecent = bundle.getString("document-name-recent");
            }
            if ((uri = getIntent().getData()) != null) {
                Log.d(TAG, "Uri: " + uri.toString());
                try {
                    // Otorgar permiso de lectura.
                    grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                catch (Exception ignored) { }
            }
            // Establecer el idioma de la aplicación.
            UtilLocale.setApplicationLocale(this, origin);
            // Cargar la vista.
            setContentView(R.layout.activity_ready);
            // Obtener objeto del TextView.
            text_process = findViewById(R.id.text_process);
            text_process.setText(R.string.text_process_initializing);
            iv_by_symedor = findViewById(R.id.text_by_symedor);
            // Ocultar la imagen para los orígenes 2 y 3.
            if (origin == 2 || origin == 3) {
                // INVISIBLE keeps the image's space in the layout, so the rest of the view does
                // not shift.
                iv_by_symedor.setVisibility(View.INVISIBLE);
            }
            // Comprobar si esta inicializada la variable BroadcastReceiver.
            if (receiverTaskAsync == null) {
                receiverTaskAsync = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Escribir el mensaje en el TextView.
                        text_process.setText(intent.getStringExtra("message"));
                    }
                };
                // Registered before the task starts so that its first status message is received.
                // The action must match the one the task sends, and onDestroy unregisters it.
                LocalBroadcastManager.getInstance(this).registerReceiver(receiverTaskAsync, new IntentFilter("com.symedor.signply.ready-autonomous"));
            }
            // Si el documento a mostrar es una Uri, El Uri no debe estar null y la Uri debe ser un fichero (file://).
            // Se establecen los permisos necesarios, de lo contrario se ejecuta el funcionamiento de ready.
            if (uri != null && "file".equals(uri.getScheme())) {
                requestPermissions();
            } else {
                // Iniciar el proceso de readyDocument.
                readyDocument();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Reinicio de app");
            // Reached both by real failures and by the deliberate throw on a restored instance.
            Util.reset(this);
        }
    }

    /**
     * Establecer y requerir permisos.
     */
    private void requestPermissions() {
        // Desactivar rotaciones de pantalla.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Rotation is locked just before the permission request because a recreation would pass a
        // saved state to onCreate and reset the app. Both callbacks below unlock it again.
        Dexter.withContext(this)
            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    // Habilitar rotaciones de pantalla.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    readyDocument();
                }
                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // Habilitar rotaciones de pantalla.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // Permiso denegado, El usuario debera aceptarla manualmente en configuración.
                    showSettingsDialog();
                }
                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Continues straight to the system dialog without showing any rationale.
                    token.continuePermissionRequest();
                }
            }).check();
    }

    /**
     * Mostrar Dialog con instrucciones para otorgar el permiso manualmente.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, and the back button is ignored, so the user has to choose a button;
        // otherwise the activity would stay open with no way to leave.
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
                // El usuario rechazo el permiso, por lo tanto se finalizara esta actividad.
                exit();
            }
        });
        builder.show();
    }

    /**
     * Ir a configuración de permisos.
     */
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            // Comprabar si tiene todos los permisos necesarios.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                readyDocument();
            } else {
                // El usuario rechazo el permiso, por lo tanto se finalizara esta actividad.
                exit();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * finalizar esta actividad.
     */
    private void exit() {
        // Origin 1 also removes the task, so nothing of it stays in recents.
        if (origin == 1) {
            finishAndRemoveTask();
            overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
        } else {
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    /**
     * Método de inicio de Ready, se establece la configuración y próceso del documento.
     */
    private void readyDocument() {
        ReadyDocumentAsyncTask task = new ReadyDocumentAsyncTask(this);
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The locale is reapplied on every resume, using the origin read in onCreate.
        UtilLocale.setApplicationLocale(this, origin);
        if (pauseAction != null) {
            // Runs any dialog show that was deferred while state was saved.
            pauseAction.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverTaskAsync != null) {
            // Cleared after unregistering so a second call does nothing.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverTaskAsync);
            receiverTaskAsync = null;
        }
    }

    /**
     * Empty on purpose: the only ways out are exit() and the start of RadaeeActivity.
     */
    @Override
    public void onBackPressed() {
        // Se ignora el botón atrás durante el proceso.
    }

    // error dialog

    public void showError(String errorMessage) {
        // The state-saved flag is passed so the show can be deferred, and onResume calls resume()
        // to run it. Showing a fragment after state is saved would throw.
        final DialogFragment dialog = DialogErrorFragment.newInstance(0, errorMessage);
        dialog.setCancelable(false);
        // mostrar
        getPauseAction().pause(getSupportFragmentManager().isStateSaved(), () -> {
            dialog.show(getSupportFragmentManager(), getClass().getName());
        });
    }

    @Override
    public void onPositiveClickDialogError(DialogFragment dialog) {
        // Every error dialog ends the activity; there is no retry path.
        exit();
    }

    private PauseAction getPauseAction() {
        if (pauseAction == null) {
            pauseAction = new PauseAction();
        }
        return pauseAction;
    }

    private class ReadyDocumentAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the worker thread and read in onPostExecute. Every error path calls setError and
         * returns at once, so the bundle stays unset whenever hasError is true.
         */
        private boolean hasError = false;
        private String msgError = "";
        private Bundle bundle;
        private Context context;

        /**
         * The context is this activity; it is used for strings, broadcasts and starting the next
         * activity.
         */
        public ReadyDocumentAsyncTask(Context context) {
            this.context = context;
        }
        private void setError(String msgError) {
            this.hasError = true;
            this.msgError = msgError;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Enviar mensaje de estado a ReadyAuntonomousActivity, Obteniendo configuración.
                Intent intent = new Intent("com.symedor.signply.ready-autonomous");
                // The same intent is reused for later messages; each putExtra replaces the
                // previous "message".
                intent.putExtra("message", context.getString(R.string.text_process_getting_configuration));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Thread.sleep(500);
                // Obtener la configuración.
                ConfigurationSignature configurationSignature = ConfigurationAutonomous.get(context);
                // Origins other than 1, 2 and 3 (including 0 when no extras arrived) keep an empty
                // name and never set a cache path. The next step removes exactly
                // Ctes.EXTENSION_PDF.length() characters, and only when the name ends with the
                // constant or its upper-case form. Other mixes of case are kept.
                String documentName = "";
                if (origin == 2) {
                    documentName = nameRecent;
                } else if (origin == 1 || origin == 3) {
                    documentName = UtilUri.getNameDocumentFromUri(context, uri);
                }
                // Remover la extención del documento. (solo si la tiene)
                configurationSignature.setDocumentName(documentName.endsWith(Ctes.EXTENSION_PDF) || documentName.endsWith(Ctes.EXTENSION_PDF.toUpperCase()) ? documentName.substring(0, documentName.length() - Ctes.EXTENSION_PDF.length()) : documentName);
                // Enviar el mensaje de estado a ReadyAutonomousActivity, preparando documento.
                intent.putExtra("message", context.getString(R.string.text_process_preparing_document));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Thread.sleep(100);
                // Obtener y establecer la ruta del documento.
                if (origin == 2) {
                    // Origin 2 reads the recent document by name from the app's private files
                    // directory, then copies it into a cache file with the given prefix.
                    String pathDocument = context.getFileStreamPath(nameRecent).getAbsolutePath();
                    String pathDocumentCache = Storage.loadRecentDocument(context, pathDocument, "tmp_doc_n_");
                    configurationSignature.setPdfPathCache(pathDocumentCache);
                } else if (origin == 1 || origin == 3) {
                    // Origins 1 and 3 copy the URI content into a cache file, so later steps work
                    // on a local path.
                    String pathDocument = Storage.loadUriDocument(context, uri, "tmp_doc_n_");
                    configurationSignature.setPdfPathCache(pathDocument);
                }
                // Identificar el tipo de widget para preparar coordenadas.
                // Si el widget es manual no se calculan coordenadas.
                if (!configurationSignature.getWidgetType().equals("manual")) {
                    // Si el widget será automatico, se debe calcular la posición del texto o campo.
                    intent.putExtra("message", context.getString(R.string.text_validating_positioning));
                    // Any type other than "manual" and "field" goes to the Radaee branch. Only
                    // "float" and "fixed" get extra handling there, but all of them go through the
                    // position check.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    if (configurationSignature.getWidgetType().equals("field")) {
                        // Obtener la posición de un campo de firma vacío en el documento.
                        ReturnESS returnESS = ESSAccess.getEmptySigParams(
                                context,
                                configurationSignature.getLicense(),
                                configurationSignature.getIniB64(),
                                configurationSignature.getPdfPathCache(),
                                configurationSignature.getEmptysigFilenamePdf()
                        );
                        // Code 0 with no coordinates means the named empty signature field was not
                        // found.
                        if (returnESS.getCode() == 0) {
                            if (returnESS.getCoordinates() != null) {
                                configurationSignature.setWidgetX(returnESS.getCoordinates().getX());
                                configurationSignature.setWidgetY(returnESS.getCoordinates().getY());
                                configurationSignature.setWidgetWidth(returnESS.getCoordinates().getWidth());
                                configurationSignature.setWidgetHeight(returnESS.getCoordinates().getHeight());
                                configurationSignature.setWidgetPage(returnESS.getCoordinates().getPage());
                                Log.d(TAG, "Coordenadas -> X: " + configurationSignature.getWidgetX() + " Y: " + configurationSignature.getWidgetY() + " WIDTH: " + configurationSignature.getWidgetWidth() + " HEIGHT: " + configurationSignature.getWidgetHeight() + " PAGE: " + configurationSignature.getWidgetPage());
                            } else {
                                setError(String.format(context.getString(R.string.error_field_not_found), configurationSignature.getEmptysigFilenamePdf()));
                                return null;
                            }
                        } else {
                            // The ESS error text is shown as it is in the error dialog.
                            setError(returnESS.getError());
                            return null;
                        }
                    } else {
                        // searchText Obtener la posición del texto en el documento.
                        Document document = null;
                        try {
                            // Inicializar Radaee.
                            UtilRadaee.init(context);
                            // Cargar el documento.
                            document = UtilRadaee.loadDoc(configurationSignature.getPdfPathCache(), configurationSignature.getPdfPassword(), context);
                            // Comprobar si el widget se calculará automaticamente desde Radaee, float.
                            if (configurationSignature.getWidgetType().equals("float")) {
                                // Obtener las coordenadas desde Radeee.
                                CoordinatesRadaee coordinatesRadaee = UtilRadaee.searchText(document, configurationSignature.getWidgetText(), configurationSignature.getWidgetGapX(), configurationSignature.getWidgetGapY(), configurationSignature.getWidgetHeight());
                                // Null means the text was not found. An absent widget text is
                                // shown as an empty string in the message.
                                if (coordinatesRadaee == null) {
                                    // Se establece un mensaje de error. Text not found
                                    setError(String.format(context.getString(R.string.error_search_text_not_found), configurationSignature.getWidgetText() != null ? configurationSignature.getWidgetText() : ""));
                                    return null;
                                }
                                // Establecer las coordenadas calculadas por radaee a las configuraciones.
                                configurationSignature.setWidgetType("fixed");
                                // A found text becomes fixed coordinates: the type changes to
                                // "fixed" and only page, X and Y are replaced. Width and height
                                // keep their configured values.
                                configurationSignature.setWidgetPage(coordinatesRadaee.getPage());
                                configurationSignature.setWidgetX(coordinatesRadaee.getX());
                                configurationSignature.setWidgetY(coordinatesRadaee.getY());
                            } else if (configurationSignature.getWidgetType().equals("fixed")) {
                                // Page 0 is left as it is. A page beyond the end is clamped to the
                                // last page, e.g. page 7 in a 5-page document becomes 5.
                                if (configurationSignature.getWidgetPage() != 0) {
                                    if (configurationSignature.getWidgetPage() > document.GetPageCount()) {
                                        configurationSignature.setWidgetPage(document.GetPageCount());
                                    }
                                }
                            }
                            // Comprobar coordenadas.
                            if (!UtilRadaee.validateDocumentPositioning(document, configurationSignature.getWidgetX(), configurationSignature.getWidgetY(), configurationSignature.getWidgetWidth(), configurationSignature.getWidgetHeight(), configurationSignature.getWidgetPage())) {
                                // Si hay un error de posicionamiento del widget. Se detendrá el proceso y finalizará.
                                setError(context.getString(R.string.error_positioning_widget_outside));
                                // Applies to float, fixed and any other non-field type, using the
                                // final page and coordinates.
                                return null;
                            }
                        } catch (Exception e) {
                            // Error con radaee.
                            setError("Exception: " + e.getMessage());
                            return null;
                        } finally {
                            // Runs on every exit from the try, including the early returns, so the
                            // document is closed and Radaee released even after an error.
                            if (document != null) {
                                if (document.IsOpened()) {
                                    // Cerrar documento.
                                    document.Close();
                                }
                            }
                            // Called even when init or loading failed, so it has to tolerate a
                            // partly set up state.
                            UtilRadaee.close();
                        }
                    }
                }
                // Se obtiene el bundle para iniciar la actividad de Radaee.
                bundle = UtilBundle.getBundle(configurationSignature);
                // RadaeeActivity receives the origin too, so it can apply the same origin rules.
                bundle.putInt("origin", origin);
            } catch (Exception e) {
                // Also catches runtime failures, e.g. a null recent name for origin 2; they reach
                // the user as an error dialog.
                Log.d(TAG, "[ReadyAutonomousActivity - ReadyDocumentAsyncTask - doInBackground] Exception: " + e.getCause());
                e.printStackTrace();
                setError("Exception: " + e.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            if (hasError) {
                // onPostExecute runs on the UI thread, so the dialog can be shown directly.
                showError(msgError);
            } else {
                // Iniciar la otra actividad con el bundle creado.
                Intent intent = new Intent(context, RadaeeActivity.class);
                // This activity finishes right after the start, so FORWARD_RESULT passes
                // RadaeeActivity's result to whichever activity started this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                // Finishing keeps this screen out of the back stack.
                finish();
            }
        }
    }
}
