/*
 * Shows the pending asynchronous documents found in local storage and lets the user refresh them
 * from a background service, open one for signing, or swipe one away with a reason. On resume,
 * GetDocumentsPending scans storage and starts a LoadDocumentPending for each file not yet in the
 * adapter; each loader reads that document's configuration and adds a row. The same loader runs
 * when the service broadcasts a newly fetched document. Storage permissions gate the
 * pull-to-refresh gesture, and a local broadcast receiver, registered in onResume and removed in
 * onPause, carries service progress back to the list. Opened documents report back through
 * onActivityResult, which removes the finished row by position, and an automatic-open check may
 * launch the next document by itself.
 */
package com.symedor.signply.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.symedor.signply.Activity.PendingDocumentsActivity;
import com.symedor.signply.Activity.ReadyAsynchronousActivity;
import com.symedor.signply.Adapter.PendingDocumentAccess;
import com.symedor.signply.Adapter.PendingDocumentAdapter;
import com.symedor.signply.Analytics.Analytics;
import com.symedor.signply.Configuration.Configuration;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogReasonFragment;
import com.symedor.signply.Model.PendingDocumentModel;
import com.symedor.signply.R;
import com.symedor.signply.Service.GetDocumentService;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Swipe.SwipePendingDocument;
import com.symedor.signply.Util.PendingDocument;
import com.symedor.signply.Util.Util;
import com.symedor.signply.Util.UtilActivity;
import com.symedor.signply.Util.UtilConnection;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Util.UtilSnackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class PendingDocumentsFragment extends Fragment implements
                                    SwipePendingDocument.SwipePendingDocumentListener,
                                    DialogReasonFragment.DialogReasonFragmentListener {

    private final String TAG = PendingDocumentsFragment.class.getName();

    // Vistas
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    // Adapter
    private PendingDocumentAdapter mDocumentPendingAdapter;
    private AnimatedVectorDrawableCompat animatedLoading;

    /**
     * Created lazily in registerReceiverGetDocument and set back to null on unregister, so each
     * onResume builds and registers a fresh instance.
     */
    private BroadcastReceiver receiverGetDocumentService;

    public PendingDocumentsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_pending_documents, container, false);

        if(rootView != null) {

            swipeRefreshLayout = rootView.findViewById(R.id.srl_pending_documents);
            recyclerView = rootView.findViewById(R.id.rv_pending_documents);
        }

        // The progress bar is part of the host activity's layout rather than rootView, so it is
        // found through the activity; if the view is missing the field is null, and
        // updateProgressBar does nothing then.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar_pending_documents);

        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated");

        // Pull-to-refresh stays off until storage permissions are confirmed, through the
        // permission callback, the return from settings or restored state, because a refresh needs
        // those permissions.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                launchRefresh();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAzul1, R.color.colorAzul3, R.color.colorAzul4);

        // Para utilizar un RecyclerView, debemos especificar y utilizar un "LayoutManager".
        // El LayoutManager se encarga de colocar y reciclar las vistas (views).
        // Los más comunes son el LinearLayoutManager y GridLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Añadir decoraciones
        // RV nos permite definir decoraciones para nuestros componentes (items), como divisores
        // entre elementos, píxeles extra alrededor, colores de fondo dependientes de la selección
        // de un ítem, entre otros.
        // Podemos utilizar decoraciones existentes como el "DividerItemDecoration", o crear una propia, padding especial, etc.
        recyclerView.addItemDecoration( new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL) );

        // Especificar un adaptador (adapter)
        // Debemos definir un adaptador para que provea las vistas (views) que están siendo
        // utilizadas el conjunto de datos. Los adaptadores que extienden de "RecyclerView.Adapter",
        // son los más requeridos.
        mDocumentPendingAdapter = new PendingDocumentAdapter( new PendingDocumentAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(PendingDocumentModel documentPending) {

                // Disables the visible rows before leaving so a second tap can't launch another
                // document; onActivityResult re-enables them for request code 100.
                updateViewItem(false);
                exit(documentPending);
            }

        });

        recyclerView.setAdapter(mDocumentPendingAdapter);

        // Para poder manejar el Swipe
        ItemTouchHelper.Callback callback = new SwipePendingDocument( mDocumentPendingAdapter, this );
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        // Swipes are handled by SwipePendingDocument, which reports deletions to
        // onDeleteSwipePendingDocument on this fragment.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // On first creation the permissions are requested and the list is filled later by
        // onResume; after recreation the list saved in onSaveInstanceState is restored directly
        // and refresh is enabled without asking again.
        if(savedInstanceState == null) {
            requestPermissions();

        } else {

            PendingDocumentAccess.setDocumentPendingModelList(mDocumentPendingAdapter, savedInstanceState.<PendingDocumentModel>getParcelableArrayList("datalistDocument"));
            PendingDocumentAccess.notifyDataSetChanged(mDocumentPendingAdapter);

            swipeRefreshLayout.setEnabled(true);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void requestPermissions() {

        // Keeps the orientation fixed while the permission flow is open, so the activity isn't
        // recreated halfway through the request; the callback sets it back to unspecified.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        Dexter.withContext(getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                 Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                        // The permanently denied case and the plain denial both show the same
                        // settings dialog; only full approval enables refresh.
                        if (report.areAllPermissionsGranted()) {

                            swipeRefreshLayout.setEnabled(true);

                        } else if (report.isAnyPermissionPermanentlyDenied()) {

                            showSettingsDialog();

                        } else {

                            showSettingsDialog();
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                        // Continuing the token lets the system prompt appear again without a
                        // separate rationale screen.
                        token.continuePermissionRequest();
                    }

                }).onSameThread().check();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void launchRefresh() {

        // Three outcomes: with both permissions and a connection the fetch service starts;
        // otherwise a snackbar gives the reason and the auto-open check still runs on what is
        // already stored.
        if(ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
           ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            if (UtilConnection.hasConnectivity(getActivity().getApplicationContext())) {

                // Rows are disabled while the fetch starts; stop() at the end of this method
                // re-enables them.
                updateViewItem(false);

                updateProgressBar(true);

                // Results arrive asynchronously through the receiver from
                // registerReceiverGetDocument, and the progress bar stays visible until that
                // receiver gets result 3.
                Service.runGetDocumentService(getContext());

            } else {

                UtilSnackbar.show(rootView, getString(R.string.dialog_error_not_connection));

                // Si ahora no hay conexión, entonces vamos comprobar si hay alguno AUTO para abrir
                checkDocumentAutoOpen();
            }

        } else {

            UtilSnackbar.show(rootView, getString(R.string.dialog_permission_storage_not));

            // Sin permisos, comprobamos igualmente si hay alguno AUTO para abrir
            checkDocumentAutoOpen();
        }

        // Runs on every path, so the swipe spinner clears right away; the activity's progress bar
        // is what tracks the running service.
        stop();
    }

    private void showSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessary_title);
        builder.setMessage(R.string.permission_WRITE_AND_READ_EXTERNAL_STORAGE_pending_fragment);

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

    // Navegando a la configuración de la app
    private void openSettings() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // Request code 101 brings control back to onActivityResult, which checks both permissions
        // again and enables refresh if they were granted.
        startActivityForResult(intent, 101);
    }

    private void exit(PendingDocumentModel documentPending) {

        Intent intent = null;
        Bundle extra = null;

        // Only origin 4, asynchronous, is handled; the extras carry the row position so the opened
        // activity can hand it back with its result.
        switch(documentPending.getOrigin()) {

            case 4: // Asíncrono

                intent = new Intent(getActivity(), ReadyAsynchronousActivity.class);

                extra = new Bundle();

                extra.putInt("origin", 4);
                extra.putInt("position-item-recyclerview", documentPending.getPosition());

                extra.putString("document-name-device", documentPending.getNameDevice());
                extra.putString("identifier", documentPending.getIdDocument());
                break;
        }

        if(extra != null)
            intent.putExtras(extra);

        // Request code 100 is matched in onActivityResult, which removes the row once the document
        // is signed, rejected or otherwise closed.
        startActivityForResult(intent, 100);

        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void stop() {

        // Stop refresh animation
        if(swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        updateViewItem(true);
    }

    /**
     * Only the child views the layout manager currently has attached are changed, so rows bound
     * later by scrolling keep their default enabled state.
     */
    private void updateViewItem(boolean isEnabled) {

        if(recyclerView != null) {

            for (int i = 0; i < recyclerView.getLayoutManager().getChildCount(); i++) {
                recyclerView.getLayoutManager().getChildAt(i).setEnabled(isEnabled);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState");

        // Saved under the key that onViewCreated reads back, so a recreated fragment shows the
        // same rows without requesting permissions again.
        outState.putParcelableArrayList("datalistDocument", PendingDocumentAccess.getDocumentPendingModelListParcelable(mDocumentPendingAdapter));
    }

    @Override
    public void onPause() {

        super.onPause();

        Log.d(TAG, "onPause");

        // Pairs with registerReceiverGetDocument in onResume, so the receiver exists only while
        // the fragment is resumed and broadcasts sent while it is paused are not received.
        unregisterReceiverGetDocument();
    }

    @Override
    public void onResume() {

        super.onResume();

        Log.d(TAG, "onResume");

        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
           ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // Storage is rescanned each time the fragment resumes;
            // GetDocumentsPending.onPostExecute skips documents already in the adapter by id.
            new PendingDocumentsFragment.GetDocumentsPending().execute();
        }

        registerReceiverGetDocument();

        // Comprobamos si la tab seleccionada es "Pending_Documents"
        if(((PendingDocumentsActivity)getContext()).getTabselected().equals(getString(R.string.tab_documents_pending))) {

            // The host must be PendingDocumentsActivity for the cast above. The progress bar is
            // updated only while this fragment's tab is selected, and then it mirrors whether
            // GetDocumentService is still running, for example after returning mid-sync.
            updateProgressBar(Service.isServiceRunning(getActivity().getApplicationContext(), GetDocumentService.class));
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterReceiverGetDocument();

        // Views and adapter are dropped so the fragment keeps no view references; stop,
        // updateViewItem and updateProgressBar check for null and do nothing afterwards.
        swipeRefreshLayout = null;
        mDocumentPendingAdapter = null;
        recyclerView = null;

        if(animatedLoading != null) {

            animatedLoading.stop();
            animatedLoading = null;
        }

        progressBar = null;
        rootView = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "Estoy en onActivityResult con: " + requestCode + " y resultCode: " + resultCode);

        if(requestCode == 100) { // Actividad de "Document Ready" de documentos ASINCRONOS

            // Undoes the disabling done on item click before the result is handled.
            updateViewItem(true);

            // Result codes 100 (signed), 101 (rejected or deleted) and 103 all remove the row at
            // the position the activity returned; when that extra is absent, the default 10000000
            // is passed instead.
            if(resultCode == 100) { // Documento Firmado / Finalizado

                Log.d(TAG, "Documento firmado");

                // Eliminamos el item del recyclerview
                PendingDocumentAccess.removeItem(mDocumentPendingAdapter, data.getIntExtra("position-item-recyclerview", 10000000));

            } else if(resultCode == 101) { // El usuario decidió rechazar el documento o eliminarlo

                Log.d(TAG, "Documento rechazado");

                // Eliminamos el item del recyclerview
                PendingDocumentAccess.removeItem(mDocumentPendingAdapter, data.getIntExtra("position-item-recyclerview", 10000000));

            } else if(resultCode == 103) {

                // Eliminamos el item del recyclerview
                PendingDocumentAccess.removeItem(mDocumentPendingAdapter, data.getIntExtra("position-item-recyclerview", 10000000));
            }

        } else if(requestCode == 101) { // Ventana de ajustes

            // Permissions may have changed in the settings screen, so both are checked again
            // before refresh is enabled.
            if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
               ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                swipeRefreshLayout.setEnabled(true);
            }

        }  else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateProgressBar(boolean isUpdating) {

        if(progressBar != null) {
            progressBar.setVisibility(isUpdating ? View.VISIBLE : ProgressBar.INVISIBLE);
        }
    }

    private void registerReceiverGetDocument() {

        if (receiverGetDocumentService == null) {

            receiverGetDocumentService = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // The extras default to 10000 when missing, which matches none of the handled
                    // values, so such a broadcast only reaches stop().
                    int result = intent.getIntExtra("result", 10000);

                    // Result 2 means one document is available: origin 4 adds it to the list and
                    // origin 5 runs the auto-open check. Result 3 marks the end of
                    // synchronization.
                    if (result == 2) {

                        int origin = intent.getIntExtra("origin", 10000);

                        if(origin == 4) {

                            String nameFileComplete = intent.getStringExtra("name-file");
                            // The document id is the part of the file name before the first dash;
                            // for a name starting "42-99" it is "42".
                            String idDocument = nameFileComplete.substring(0, nameFileComplete.indexOf("-"));

                            new PendingDocumentsFragment.LoadDocumentPending( new PendingDocument(nameFileComplete,
                                                                                                  idDocument,
                                                                                                  null,
                                                                                                  intent.getIntExtra("origin", 10000))).execute();

                        } else if(origin == 5) {

                            checkDocumentAutoOpen();
                        }

                    } else if(result == 3) {

                        updateProgressBar(false);
                        UtilSnackbar.show(rootView, getString(R.string.snackbar_menos_synchronization_documents_pending_ok));
                    }

                    stop();
                }

            };
        }

        // Uses local broadcasts only, and the service and this receiver share the action string.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiverGetDocumentService,
                                                                        new IntentFilter("com.symedor.signply.get-document-service"));
    }

    private void unregisterReceiverGetDocument() {

        if(receiverGetDocumentService != null) {

            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiverGetDocumentService);
            receiverGetDocumentService = null;
        }
    }

    public class LoadDocumentPending extends AsyncTask<Void, Void, Void> {

        /**
         * The file descriptor passed in, and the row built from it in doInBackground. The row
         * stays null when no configuration is found, so onPostExecute adds nothing.
         */
        PendingDocument documentPending;
        PendingDocumentModel documentPendingModel;

        public LoadDocumentPending(PendingDocument documentPending) {

            super();

            this.documentPending = documentPending;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... params) {

            Ini ini = null;

            try {

                // Defaults used when a key or the whole Process section is missing: empty title
                // and description, sender "Api" and OTP off.
                String process_document_title = "", process_document_description = "";
                String process_from = "";
                boolean process_otp_activate = false;

                String nameFile = "", idDocument = "";
                int origin = documentPending.getOrigen();

                // Asynchronous
                if(origin == 4) {

                    nameFile = documentPending.getName();

                    // Quitamos la extensión del documento .pdf
                    nameFile = nameFile.substring(0, documentPending.getName().lastIndexOf(Ctes.TYPE_DOCUMENT));

                    // The name is cut at the last occurrence of the document suffix and the id is
                    // taken before the first dash: "42-99" plus the suffix gives nameFile "42-99"
                    // and idDocument "42".
                    idDocument = nameFile.substring(0, nameFile.indexOf("-"));

                    process_from = "Api";

                    // The configuration sits beside the document in the asynchronous folder, with
                    // the same base name and the configuration suffix; if it doesn't exist no row
                    // is built and the document stays out of the list.
                    File mAsynchronousIniFile = new File( Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS + File.separator + nameFile + Ctes.TYPE_CONFIGURATION);

                    // I won't continue anymore if ini file doesn't exists
                    if(!mAsynchronousIniFile.exists())
                        return null;

                    try {

                        // The configuration is loaded through Storage with a key derived from the
                        // document id; if loading fails, the catch logs it and the row is still
                        // built with the defaults.
                        ini = new Ini( Storage.loadConfigurationPendingDocument(getContext(), mAsynchronousIniFile, Util.getKey(idDocument)) );

                        try {

                            // If the file has no Process section, section is null and the first
                            // containsKey throws; the inner catch keeps whatever values were read
                            // up to that point.
                            Profile.Section section = ini.get("Process");

                            if(section.containsKey("document-title"))
                                process_document_title = section.get("document-title").trim();

                            if(section.containsKey("document-description"))
                                process_document_description = section.get("document-description").trim();

                            if(section.containsKey("from"))
                                process_from = section.get("from").trim();

                            if(section.containsKey("otp-activate"))
                                process_otp_activate = Util.convertToBoolean( section.get("otp-activate").trim() );

                        } catch (Exception ex) {

                            Log.d(TAG, "[Procesamiento .ini] Exception: " + ex.getMessage());
                        }

                    } catch(Exception ex) {

                        Log.d(TAG, "[Procesamiento .ini] Exception: " + ex.getMessage());
                    }

                    documentPendingModel = new PendingDocumentModel(process_document_title,
                                                                    process_document_description,
                                                                    documentPending.getName(),
                                                                    idDocument,
                                                                    origin,
                                                                    process_from,
                                                                    process_otp_activate);

                }

            } catch(Exception ex) {

                Log.d(TAG, "[PendingFragment - LoadDocumentPending - doInBackground] Exception: " + ex.getMessage());

            } finally {

                // The file the Ini came from is handed to Storage.removeTemporary after parsing,
                // whether or not parsing succeeded; when loading failed, ini is null and nothing
                // is removed.
                if(ini != null) Storage.removeTemporary(ini.getFile());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {

                // Runs on the UI thread; a null model means nothing was loaded, and any exception
                // from the view or adapter is logged and the row dropped.
                if(documentPendingModel != null) {

                    recyclerView.setVisibility(View.VISIBLE);
                    PendingDocumentAccess.addItem(mDocumentPendingAdapter, documentPendingModel);
                }

            } catch(Exception ex) {

                Log.d(TAG, "[PendingFragment - LoadDocumentPending - onPostExecute] Exception: " + ex.getMessage());
            }
        }

    }

    public class GetDocumentsPending extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null if the folder listing is null or if parsing a name throws; in either case
         * onPostExecute only makes the list visible.
         */
        PendingDocument[] documentsPendingArray;

        @Override
        protected Void doInBackground(Void... params) {

            try {

                List<PendingDocument> listDocumentsPending = new ArrayList<>();

                String idDocument, date, name;

                // Leemos directamente los Documentos SINCRONIZADOS DE ANTIGUOS DOCUMENTOS ASINCRONOS
                File[] mPendingDocumentsSynchronized = Storage.getPendingDocumentsSynchronized();

                if(mPendingDocumentsSynchronized != null) {

                    for (File pendingDocument : mPendingDocumentsSynchronized) {

                        name = pendingDocument.getName();

                        // Quitamos la extensión del documento .pdf
                        name = name.substring(0, pendingDocument.getName().lastIndexOf(Ctes.TYPE_DOCUMENT));

                        // Id Documento + Fecha de creación del documento
                        idDocument = name.substring(0, name.indexOf("-"));

                        // File names encode the id and a numeric part: "42-99" gives idDocument
                        // "42" and date 99. A name without a dash, or with a non-numeric part
                        // after it, throws, and the catch below abandons the whole scan.
                        date = name.substring(name.indexOf("-") + 1);

                        listDocumentsPending.add(new PendingDocument(pendingDocument.getName(), idDocument, Long.parseLong(date), 4));
                    }

                    documentsPendingArray = listDocumentsPending.toArray(new PendingDocument[listDocumentsPending.size()]);

                    // Sorts by getLastModified in ascending order, smaller values first; explicit
                    // comparisons avoid the overflow that subtracting two longs could cause.
                    Arrays.sort(documentsPendingArray, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {

                            if ((((PendingDocument)o1).getLastModified() > ((PendingDocument)o2).getLastModified()))
                                return 1;

                            else if ((((PendingDocument)o1).getLastModified() < ((PendingDocument)o2).getLastModified()))
                                return -1;

                            else
                                return 0;
                        }
                    });
                }

            } catch(Exception ex) {

                Log.d(TAG, "[PendingFragment - GetDocumentsPending - doInBackground] Exception: " + ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {

                // An empty or missing scan still makes the list visible, so it shows whatever the
                // adapter already holds.
                if( (documentsPendingArray == null) || (documentsPendingArray != null && documentsPendingArray.length == 0) ) {

                    recyclerView.setVisibility(View.VISIBLE);

                } else {

                    boolean existsDocumentPendingModel = false;

                    List<PendingDocumentModel> dataList = PendingDocumentAccess.getDocumentPendingModelList(mDocumentPendingAdapter);

                    for (PendingDocument documentPending : documentsPendingArray) {

                        existsDocumentPendingModel = false;

                        // ¿Existe el documento en el listado de PendingDocumentModel?
                        if(dataList != null) {

                            // Matches by document id, so a file already shown, from saved state or
                            // an earlier resume, isn't loaded twice.
                            for (PendingDocumentModel documentPendingModel : dataList) {

                                if (documentPendingModel.getIdDocument().equals(documentPending.getIdDocument())) {

                                    existsDocumentPendingModel = true;
                                    break;
                                }
                            }
                        }

                        if(!existsDocumentPendingModel) {

                            // Each new document gets its own loader; with AsyncTask's default
                            // serial executor the loaders run one after another in the sorted
                            // order.
                            new PendingDocumentsFragment.LoadDocumentPending(documentPending).execute();
                        }
                    }
                }

                // The auto-open check runs after every scan, whether or not anything new was
                // found.
                checkDocumentAutoOpen();

            } catch(Exception ex) {

                Log.d(TAG, "[PendingFragment - GetDocumentsPending - onPostExecute] Exception: " + ex.getMessage());
            }
        }

    }

    @Override
    public void onDeleteSwipePendingDocument(SwipePendingDocument control, int position) {

        // Ventana que se lanza para informar al usuario que un documento va a ser eliminado
        DialogReasonFragment dialogReasonFragment = DialogReasonFragment.newInstance(1, position);
        // The dialog gets type 1 and the swiped position. It can't be cancelled, so the user has
        // to answer, and the answer reaches onPositiveClickDialogReason or
        // onNegativeClickDialogReason with that position.
        dialogReasonFragment.setCancelable(false);

        dialogReasonFragment.show(getChildFragmentManager(), "ReasonDialogFragment");
    }

    @Override
    public void onPositiveClickDialogReason(DialogFragment dialogFragment, String reason, int position) {

        // The row at the swiped position is read from the adapter. Origins other than 4 skip the
        // notification and are only removed from the list.
        try {

            // Eliminamos 1 a 1
            PendingDocumentModel documentPendingModel = PendingDocumentAccess.getItem(mDocumentPendingAdapter, position);

            // DOCUMENTO ASINCRONO
            if(documentPendingModel.getOrigin() == 4) {

                // Analytics
                try {

                    // Analytics failures are logged and ignored, so they never block the deletion.
                    Analytics.sendDeleteAsynchronous(getContext(), documentPendingModel.getFrom(), UtilPreference.getPreferenceString(getContext(), "menos-identifier", ""));

                } catch(Exception ex) {
                    Log.d(TAG, "[onPositiveClickDialogReason] Analytics Exception: " + ex.getCause());
                }

                // Generación de la notificación a SignPly
                try {

                    // The delete notification carries the trimmed reason. The stored document is
                    // removed only after the notification has been generated, and a failure in
                    // either step is rethrown as a file_ini_error exception.
                    UtilActivity.generateNotificationDelete(getContext(), documentPendingModel.getIdDocument(),
                                                                          documentPendingModel.getNameView(),
                                                                          documentPendingModel.getDescriptionView(),
                                                                          reason.trim());

                    // Si se ha generado la notificación, entonces el documento pendiente deberá ser eliminado.
                    UtilActivity.removePendingDocument(Ctes.FOLDER_ASYNCHRONOUS_DOCUMENTS + File.separator + documentPendingModel.getNameDevice());

                } catch (Exception e) {
                    throw new Exception( getContext().getString(R.string.file_ini_error) );
                }

                // Reached only when the notification and the file removal both succeeded.
                Service.runNotificationService(getContext());
            }

            PendingDocumentAccess.removeItem(mDocumentPendingAdapter, position);

        } catch(Exception ex) {

            // On any failure the row is kept and rebound, so the swiped item reappears in place.
            PendingDocumentAccess.notifyItemChanged(mDocumentPendingAdapter, position);
        }
    }

    @Override
    public void onNegativeClickDialogReason(DialogFragment dialogFragment, int position) {
        // Rebinding the row undoes the swipe when the user cancels.
        PendingDocumentAccess.notifyItemChanged(mDocumentPendingAdapter, position);
    }

    // Comprobamos si hay algún documento AUTO para abrir
    private void checkDocumentAutoOpen() {

        Log.d(TAG, "checkDocumentAutoOpen");

        // Automatic opening happens only when Configuration reports a MENOS connection; otherwise
        // nameDevice stays null and nothing is launched.
        String nameDevice = null;

        Intent intent = null;
        Bundle extra = null;

        // Si estamos conectados con Menos, recuperamos el siguiente documento a abrir automáticamente
        if(Configuration.isConnectedMENOS(getContext()))
            nameDevice = UtilActivity.getNextDocumentAuto();

        if(nameDevice != null) {

            intent = new Intent(getContext(), ReadyAsynchronousActivity.class);

            extra = new Bundle();

            // Origin 5 marks an automatic open; the identifier is the name up to its first dash,
            // as for origin 4.
            extra.putInt("origin", 5);
            extra.putString("document-name-device", nameDevice);
            extra.putString("identifier", nameDevice.substring(0, nameDevice.indexOf("-")));

            intent.putExtras(extra);

            // Started without a request code, so no result comes back and no row is removed from
            // this list.
            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
}
