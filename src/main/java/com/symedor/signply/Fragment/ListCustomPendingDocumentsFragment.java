/*
 * Lists the files that Storage.getListCustomPendingDocuments returns from a folder on external
 * storage, ordered from least to most recently modified. Tapping a row opens
 * ReadyListCustomActivity with origin 12 and the document's name. Each time the view is created,
 * the fragment asks for READ_EXTERNAL_STORAGE through Dexter and offers the app settings screen
 * when it is denied. Loading happens only in onResume and only with that permission held, through
 * GetDocumentsPending: onPreExecute empties the adapter, doInBackground builds the rows, and
 * onPostExecute hands them to the adapter on the main thread. A tap disables the visible rows, and
 * the next onResume enables them again.
 */
package com.symedor.signply.Fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Activity.ReadyListCustomActivity;
import com.symedor.signply.Adapter.CustomPendingDocumentAdapter;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Model.CustomDocumentModel;
import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.ItemDocument;
import com.symedor.signply.Util.UtilPreference;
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

public class ListCustomPendingDocumentsFragment extends Fragment {
    private final String TAG = ListCustomPendingDocumentsFragment.class.getName();

    /**
     * Root view, null until onCreateView inflates it.
     */
    private View v;
    private RecyclerView recyclerView;
    private CustomPendingDocumentAdapter mCustomPendingDocumentAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        Log.d(TAG, "onCreateView");

        super.onCreateView(inflater, container, saveInstanceState);

        // Passing false for attachToRoot uses the container only for layout parameters; the
        // fragment manager attaches the returned view.
        v = inflater.inflate(R.layout.fragment_list_custom_pending_documents, container, false);

        if (v != null) {
            recyclerView = v.findViewById(R.id.rv_pending_documents);
        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // Relies on onCreateView having found the RecyclerView in the inflated layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mCustomPendingDocumentAdapter = new CustomPendingDocumentAdapter(new CustomPendingDocumentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CustomDocumentModel customDocumentModel) {
                // Rows are disabled before leaving, and onResume re-enables them on return.
                updateViewItem(false);
                exit(customDocumentModel);
            }
        });
        recyclerView.setAdapter(mCustomPendingDocumentAdapter);


        // Called on every view creation; loading does not wait for this result but checks the
        // permission again in onResume.
        requestPermissions();

    }


    private void requestPermissions() {
        // Orientation stays locked until Dexter reports the result, and the listener then sets it
        // back to unspecified.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Dexter.withContext(getActivity())
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // Both branches show the same dialog, so any denial, permanent or not,
                        // shows it.
                        if (!report.areAllPermissionsGranted()) {
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showSettingsDialog();
                            } else {
                                showSettingsDialog();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes on with the system request without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the dialog closes only through one of its two buttons.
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

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // Request code 101 is matched and ignored in onActivityResult; coming back from settings
        // resumes the fragment, which checks the permission again and loads the list.
        startActivityForResult(intent, 101);
    }


    private void exit(CustomDocumentModel c) {
        Intent intent = new Intent(getActivity(), ReadyListCustomActivity.class);

        Bundle bundle = new Bundle();
        // Origin 12 travels with the name of the tapped document to ReadyListCustomActivity.
        bundle.putInt("origin", 12);

        bundle.putString("document-name-device", c.getName());

        intent.putExtras(bundle);
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void updateViewItem(boolean value){
        if(recyclerView != null){
            // Counts only the rows the layout manager has laid out now; rows bound later while
            // scrolling keep their own enabled state.
            for(int i = 0; i < recyclerView.getLayoutManager().getChildCount(); i++){
                recyclerView.getLayoutManager().getChildAt(i).setEnabled(value);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Reloads the list on every resume while the permission is held, so files added or removed
        // meanwhile show up.
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            new GetDocumentsPending().execute();
            updateViewItem(true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Estoy en onActivityResult con: "+requestCode + " y resultCode: "+resultCode);
        switch (requestCode) {
            // Return from the settings screen needs no work here, because onResume handles the
            // reload.
            case 101:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public class GetDocumentsPending extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the storage call returns null, and then no rows are built.
         */
        private ItemDocument[] documentsPendingArray;
        /**
         * Filled on the background thread and read only in onPostExecute, which AsyncTask runs
         * after doInBackground finishes.
         */
        private final List<CustomDocumentModel> loadedDocumentList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the adapter's list with an empty one before loading starts.
            mCustomPendingDocumentAdapter.setCustomDocumentModelList(new ArrayList<CustomDocumentModel>());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<ItemDocument> docBDList = new ArrayList<>();
                // The folder is the external storage root plus a separator plus the stored path
                // preference; an empty preference points at the root itself.
                File[] files = Storage.getListCustomPendingDocuments(Environment.getExternalStorageDirectory() + File.separator + UtilPreference.getPreferenceString(getContext(), "configuration-autonomous-list-pending-documents-path", ""));
                if(files != null) {
                    for (File f : files) {
                        docBDList.add(new ItemDocument(f.getName(), f.lastModified(), f.length()));
                    }

                    documentsPendingArray = docBDList.toArray(new ItemDocument[docBDList.size()]);

                    //Ordenamos el array de documentos por fecha de modificación
                    Arrays.sort(documentsPendingArray, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {

                            // Ascending by lastModified, so a file modified at 1000 comes before
                            // one modified at 2000; Arrays.sort on objects is stable, so ties keep
                            // the storage call's order.
                            if (((ItemDocument) o1).getLastModified() > ((ItemDocument) o2).getLastModified()) {
                                return 1;
                            } else if (((ItemDocument) o1).getLastModified() < ((ItemDocument) o2).getLastModified()) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    for (ItemDocument aDocumentsPendingArray : documentsPendingArray) {
                        // The display name is the file name cut before the last occurrence of
                        // Ctes.EXTENSION_PDF. If a name lacks it, lastIndexOf gives -1 and
                        // substring throws. The catch below then stops the loop, and only the rows
                        // built so far are shown.
                        loadedDocumentList.add(new CustomDocumentModel(aDocumentsPendingArray.getName().substring(0, aDocumentsPendingArray.getName().lastIndexOf(Ctes.EXTENSION_PDF)), aDocumentsPendingArray.getDescription(), aDocumentsPendingArray.getName()));
                    }

                }
            } catch (Exception e){
                // Any failure is only logged, and onPostExecute still runs with whatever rows were
                // added.
                Log.d(TAG, "[ListPendingDocumentsFragment - GetDocumentsPending - doInBackground] Exception: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Rows built in doInBackground are handed to the adapter here, on the main thread.
                mCustomPendingDocumentAdapter.setCustomDocumentModelList(loadedDocumentList);
                // The list set on the previous line is a new list object, so the adapter is told
                // to redraw every row.
                mCustomPendingDocumentAdapter.notifyDataSetChanged();
                // Made visible after the first load, even when the list is empty.
                recyclerView.setVisibility(View.VISIBLE);
            } catch (Exception e){
                Log.d(TAG, "[ListPendingDocumentsFragment - GetDocumentsPending - onPostExecute] Exception: " + e.getMessage());
            }
        }

    }


}
