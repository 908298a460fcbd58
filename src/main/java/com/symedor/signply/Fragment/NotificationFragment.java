/*
 * Shows pending notifications in a RecyclerView and keeps the list current. On each resume, when
 * storage read and write permissions are granted, an AsyncTask rebuilds the list from .ini files
 * in storage, and a local broadcast receiver applies create, delete, status-change and error
 * events sent by the notification service. The showList flag marks the phase: while the background
 * load runs, broadcast changes go into the list without adapter notifications, and after
 * onPostExecute they notify the adapter item by item. The loader and the receiver both lock
 * NotificationAccess.class, so their list changes never interleave.
 */
package com.symedor.signply.Fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.symedor.signply.Activity.PendingDocumentsActivity;
import com.symedor.signply.Adapter.NotificationAccess;
import com.symedor.signply.Adapter.NotificationAdapter;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Model.NotificationModel;
import com.symedor.signply.R;
import com.symedor.signply.Service.NotificationService;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.UtilConnection;
import com.symedor.signply.Util.UtilSnackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.List;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class NotificationFragment extends Fragment {


    private final String TAG = NotificationFragment.class.getName();
    private NotificationAdapter mNotificationAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private BroadcastReceiver receiverNotification;
    private AnimatedVectorDrawableCompat animatedLoading;
    private View v;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Delay in milliseconds that the receiver waits before applying a delete or handling an error,
     * posted through a Handler on the main thread.
     */
    private final int SYNCHRONIZATION_TIME = 750;
    /**
     * False from the moment onResume starts GetNotificationsPending until its onPostExecute runs;
     * the receiver uses it to choose between list-only calls and adapter-notifying calls.
     */
    private boolean showList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_notification, container, false);
        if (v != null){
            swipeRefreshLayout = v.findViewById(R.id.srl_notification);
            recyclerView = v.findViewById(R.id.rv_notification);
        }
        // The progress bar belongs to the host activity's layout, not to v, so getActivity() must
        // already be attached here; it is shown while a refresh runs the notification service.
        progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar_notifications);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        // Swipe-to-refresh starts disabled and is enabled only once the list is known to hold
        // items (onPostExecute or the receiver), so an empty list cannot be refreshed.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                launchRefresh();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAzul1, R.color.colorAzul3, R.color.colorAzul4);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));
        mNotificationAdapter = new NotificationAdapter();
        recyclerView.setAdapter(mNotificationAdapter);
        // After recreation the list saved under "datalistNotification" in onSaveInstanceState is
        // put back and permissions are not asked for again; onResume still starts a fresh load if
        // permissions are granted.
        if (savedInstanceState != null){
            NotificationAccess.setNotificationModelList(mNotificationAdapter, savedInstanceState.getParcelableArrayList("datalistNotification"));
            NotificationAccess.notifyDataSetChanged(mNotificationAdapter);
        }
        else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // Locks orientation while the permission dialog is up, so rotation does not recreate the
        // activity mid-request; onPermissionsChecked unlocks it again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Dexter.withContext(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // Both denial branches show the same settings dialog; when everything is
                        // granted nothing happens here, because the list is loaded in onResume.
                        if (!report.areAllPermissionsGranted()) {
                            if (report.isAnyPermissionPermanentlyDenied()) {//alguna no se marco NO LO VUELVA A PREGUNTAR Y la guardo esa
                                showSettingsDialog();
                            } else {//la primera vez que le apareció
                                showSettingsDialog();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request so the system permission dialog is shown again
                        // instead of a custom rationale.
                        token.continuePermissionRequest();//cuando ve que no le dio permiso lo vuelve a preguntar
                    }
                }).onSameThread()
                .check();
    }

    private void launchRefresh() {
        // A refresh needs both storage permissions; without them only a snackbar is shown.
        if ((ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            if (!UtilConnection.hasConnectivity(getActivity().getApplicationContext())) {
                UtilSnackbar.show(v, getString(R.string.dialog_error_not_connection));
            }
            else {
                // The activity progress bar is made visible before the service starts; it is
                // hidden again by the receiver's error case or by onResume's service-running
                // check.
                updateProgressBar(true);
                Service.runNotificationService(getContext());
            }
        }
        else {
            UtilSnackbar.show(v, getString(R.string.dialog_permission_storage_not));
        }
        // Runs on every path, so the swipe spinner clears at once; progress is then shown only by
        // the activity's progress bar.
        stop();
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must pick either settings or cancel.
        builder.setCancelable(false);
        builder.setTitle(R.string.permission_necessary_title);
        builder.setMessage(R.string.permission_WRITE_READ_EXTERNAL_STORAGE_notification_fragment);
        //GOTO SETTINGS
        builder.setPositiveButton(R.string.permission_goto_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        //CANCELAR
        builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // navegar a los ajustes del sistema para que el usuario otorge los permisos
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // Request code 101 is the one onActivityResult ignores; the new permission state is picked
        // up by the check in the next onResume.
        startActivityForResult(intent, 101);
    }

    private void stop() {
        if (swipeRefreshLayout != null){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // The adapter's list is saved here so onViewCreated can restore it without re-reading
        // storage.
        outState.putParcelableArrayList("datalistNotification", NotificationAccess.getNotificationModelListParcelable(mNotificationAdapter));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // The receiver is removed while paused and built again in onResume, so no broadcasts reach
        // the list while the fragment is not in the foreground.
        unregisterReceiverGetDocument();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if ((ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            recyclerView.setVisibility(View.VISIBLE);
            // Reset before starting the load, so broadcasts that arrive during the load are added
            // silently and then shown by the single notifyDataSetChanged in onPostExecute.
            showList = false;
            new NotificationFragment.GetNotificationsPending().execute();
        }
        // Registered on every resume, even without permissions, so status and error events are
        // still received.
        registerReceiverNotification();
        //SI VIENE ANTES DE LA VISUALIZACION DE LA PANTALLA DE NOTIFICACIONES PENDIENTES,
        //SE PREGUNTA POR EL ESTADO DEL SERVICIO Y ESTO HACE QUE EL PROGRESBAR ESTE VISIBLE O NO LO ESTE.
        if (((PendingDocumentsActivity)getContext()).getTabselected().equals(getString(R.string.tab_notifications_pending))){
            updateProgressBar(Service.isServiceRunning(getActivity().getApplicationContext(), NotificationService.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also unregisters here, in case the receiver is still set; the method does nothing when
        // the field is already null.
        unregisterReceiverGetDocument();
        swipeRefreshLayout = null;
        mNotificationAdapter = null;
        recyclerView = null;
        if (animatedLoading != null){
            animatedLoading.stop();
            animatedLoading = null;
        }
        progressBar = null;
        v = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used by openSettings; that result needs no handling, and other
        // codes go to the superclass.
        if (requestCode == 101) {
            // back from the app settings screen: nothing to do
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateProgressBar(boolean visible) {
        if (progressBar != null){
            // INVISIBLE, not GONE, so the bar keeps its space in the activity layout when hidden.
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void registerReceiverNotification() {
        // Builds a new receiver only when none exists; unregisterReceiverGetDocument clears the
        // field, so in practice each resume creates a fresh one.
        if (receiverNotification == null) {
            receiverNotification = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Uses the same lock as GetNotificationsPending, so a broadcast's list change
                    // cannot interleave with the background load.
                    synchronized (NotificationAccess.class) {
                        // A missing "result" extra defaults to 10000, which matches no branch, so
                        // such intents are ignored.
                        int result = intent.getIntExtra("result", 10000);
                        // Result 4 creates an item from the intent extras; a missing "type" extra
                        // becomes 10000.
                        if (result == 4) {//Crear
                            NotificationModel notificationItemModel = new NotificationModel(
                                    intent.getIntExtra("type", 10000),
                                    intent.getStringExtra("title"),
                                    intent.getStringExtra("description"),
                                    intent.getStringExtra("idDocument"),
                                    intent.getStringExtra("status"));
                            // During the load the item is only appended to the list; once the list
                            // is shown it is added with an adapter notification, and refresh is
                            // enabled because the list is now non-empty.
                            if (!showList){
                                NotificationAccess.addItemList(mNotificationAdapter, notificationItemModel);
                            }
                            else{
                                NotificationAccess.addItem(mNotificationAdapter, notificationItemModel);
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                        else if (result == 5) {//Eliminar
                            // Result 5 deletes by idDocument; if no item matches, the event is
                            // dropped.
                            final String idDocument = intent.getStringExtra("idDocument");
                            final Integer position = getPositionItem(idDocument);
                            if (position != null){
                                if (!showList){
                                    NotificationAccess.removeItemList(mNotificationAdapter, position);
                                }
                                else{
                                    // Once the list is shown, the removal waits
                                    // SYNCHRONIZATION_TIME (750 ms) and uses the position captured
                                    // when the broadcast arrived; after it, an empty list disables
                                    // refresh and shows the "synchronized" snackbar.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationAccess.removeItem(mNotificationAdapter, position);
                                            List<NotificationModel> notificationModels = NotificationAccess.getNotificationModelList(mNotificationAdapter);
                                            if (notificationModels == null || notificationModels.size() == 0) {
                                                swipeRefreshLayout.setEnabled(false);
                                                UtilSnackbar.show(v, getString(R.string.snackbar_menos_synchronization_notifications_pending_ok));
                                            }
                                            else{
                                                swipeRefreshLayout.setEnabled(true);
                                            }
                                        }
                                    }, SYNCHRONIZATION_TIME);
                                }
                            }
                        }
                        else if (result == 2) {//Cambie el estado
                            // Result 2 changes the status of the matching item; the row is redrawn
                            // only when the list is already shown, otherwise the pending
                            // notifyDataSetChanged covers it.
                            final String idDocument = intent.getStringExtra("idDocument");
                            final Integer position = getPositionItem(idDocument);
                            if (position != null){
                                NotificationAccess.updateStatusList(mNotificationAdapter, position, intent.getStringExtra("status"));
                                if (showList) {
                                    NotificationAccess.notifyItemChanged(mNotificationAdapter, position);
                                }
                            }
                        }
                        else if (result == 3) {//Error
                            // Result 3 is a service error; after the delay the error snackbar
                            // appears only if the list has items, refresh is enabled only then,
                            // and the progress bar is always hidden.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    List<NotificationModel> notificationModels = NotificationAccess.getNotificationModelList(mNotificationAdapter);
                                    if (notificationModels != null && notificationModels.size() > 0) {
                                        UtilSnackbar.show(v, getString(R.string.snackbar_error));
                                        swipeRefreshLayout.setEnabled(true);
                                    }
                                    else {
                                        swipeRefreshLayout.setEnabled(false);
                                    }
                                    updateProgressBar(false);
                                }
                            }, SYNCHRONIZATION_TIME);
                        }
                    }
                }
            };
        }
        // Only local broadcasts with this action reach the receiver; the notification service is
        // expected to send on it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((receiverNotification),
                new IntentFilter("com.symedor.signply.notification-service"));
    }

    private void unregisterReceiverGetDocument() {
        if (receiverNotification != null) {
            // The field is cleared so a repeated call does not unregister twice and the next
            // registration builds a new receiver.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiverNotification);
            receiverNotification = null;
        }
    }

    /**
     * Runs in three phases: onPreExecute resets the list on the main thread, doInBackground fills
     * it from storage without notifying the adapter, and onPostExecute publishes it and sets
     * showList.
     */
    public class GetNotificationsPending extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            synchronized (NotificationAccess.class) {
                // The reset happens on the main thread under the shared lock before any background
                // work, so the load starts from the list initList leaves.
                NotificationAccess.initList(mNotificationAdapter);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                synchronized (NotificationAccess.class) {
                    Ini ini = null;
                    // Each pending file is matched by name to a configuration file in
                    // FOLDER_ASYNCHRONOUS_NOTIFICATION; names with no such file are skipped.
                    File[] files = Storage.getPendingNotificationsSynchronized();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            File fileConfiguration = new File(Ctes.FOLDER_ASYNCHRONOUS_NOTIFICATION + File.separator + file.getName());
                            if (fileConfiguration.exists()) {
                                try {
                                    // Reads the [Notification] section: "operation" (an integer)
                                    // and "idDocument" are required, so if either is missing the
                                    // exception is logged and the file is skipped; a missing title
                                    // or description becomes null, and a missing status becomes
                                    // "".
                                    ini = new Ini(Storage.loadConfigurationNotificationSynchronized(getContext(), fileConfiguration));
                                    Profile.Section section = ini.get("Notification");
                                    int type = Integer.valueOf(section.get("operation").trim()).intValue();
                                    String idDocument = section.get("idDocument").trim();
                                    String title = section.containsKey("title") ? section.get("title").trim() : null;
                                    String description = section.containsKey("description") ? section.get("description").trim() : null;
                                    String status = section.containsKey("status") ? section.get("status").trim() : "";
                                    NotificationAccess.addItemList(mNotificationAdapter, new NotificationModel(type, title, description, idDocument, status));
                                } catch (Exception ex) {
                                    Log.d(TAG, "[Procesamiento .ini] Exception: " + ex.getMessage());
                                }
                                finally {
                                    if (ini != null){
                                        // Runs after each parse attempt, so the file behind the
                                        // last loaded Ini is passed to removeTemporary whether or
                                        // not the model was added.
                                        Storage.removeTemporary(ini.getFile());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "[NotificationFragment - GetNotificationsPending - doInBackground] Exception: " + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            try {
                synchronized (NotificationAccess.class) {
                    // Publishes the whole list at once, including items that broadcasts added
                    // while showList was false, and only then switches the receiver to per-item
                    // notifications.
                    NotificationAccess.notifyDataSetChanged(mNotificationAdapter);
                    showList = true;
                    List<NotificationModel> notificationModels = NotificationAccess.getNotificationModelList(mNotificationAdapter);
                    if (notificationModels != null && notificationModels.size() > 0) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                    else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "[NotificationFragment - GetNotificationsPending - onPostExecute] Exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Linear search over the adapter's list that returns the getPosition() value stored in the
     * first model with this idDocument, not the loop index; it returns null when the list is null
     * or nothing matches, and callers then skip the event.
     */
    private Integer getPositionItem(String idDocument) {
        List<NotificationModel> notificationModels = NotificationAccess.getNotificationModelList(mNotificationAdapter);
        if (notificationModels != null){
            for (NotificationModel notificationModel : notificationModels){
                if (notificationModel.getIdDocument().equals(idDocument)){
                    return  notificationModel.getPosition();
                }
            }
        }
        return null;
    }
}
