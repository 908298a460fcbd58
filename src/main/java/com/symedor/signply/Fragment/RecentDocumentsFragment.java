/*
 * Lists the PDFs held in the app's recent-documents storage and lets the user open one, pick a new
 * PDF, or select rows to rename, share, delete or copy to device storage. Each onResume runs
 * LoadRecentDocuments, which reads the files off the main thread, sorts them newest first and
 * gives a fresh list to RecentDocumentAdapter. A long click starts a contextual action mode.
 * selectedItems holds the chosen adapter positions and is shared by the menu handlers, the dialog
 * callbacks and saveDocuments, and it is cleared only when the action mode ends. Saving first asks
 * for storage permissions through Dexter, then SaveDocumentsDeviceAsyncTask copies each file under
 * a name not yet taken.
 */
package com.symedor.signply.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Activity.ReadyAutonomousActivity;
import com.symedor.signply.Adapter.RecentDocumentAdapter;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Dialog.DialogConfirmationDeleteDocumentFragment;
import com.symedor.signply.Dialog.DialogRenameDocumentFragment;
import com.symedor.signply.Dialog.ProgressDialogFragment;
import com.symedor.signply.Exception.ExceptionSignply;
import com.symedor.signply.Model.RecentDocumentModel;
import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.ItemDocument;
import com.symedor.signply.Util.PauseAction;
import com.symedor.signply.Util.Share;
import com.symedor.signply.Util.UtilSnackbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives the results of its own delete-confirmation and rename dialogs, which are shown through
 * getChildFragmentManager so these listener methods are called on this fragment.
 */
public class RecentDocumentsFragment extends Fragment implements DialogConfirmationDeleteDocumentFragment.DialogConfirmationDeleteDocumentFragmentListener, DialogRenameDocumentFragment.DialogRenameFragmentListener {

    private final String TAG = RecentDocumentsFragment.class.getName();

    private View rootView;

    private RecyclerView recyclerViewRecent;
    private RecentDocumentAdapter mRecentDocumentAdapter;

    private FloatingActionButton fabNewDocument = null;

    /**
     * Non-null only while the contextual selection mode is on; item clicks check it to decide
     * between toggling a selection and opening the document.
     */
    private ActionMode mActionMode;

    /**
     * Created lazily by getPauseAction and resumed in onResume, so a progress dialog queued while
     * the fragment manager had saved its state can be shown later.
     */
    private PauseAction pauseAction;

    /**
     * Adapter positions of the selected rows, in the order they were picked; they are indexes into
     * the adapter's current list, so any change to that list must keep them in step.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_recent_documents, container, false);

        // The two views are looked up here but configured in onViewCreated, which assumes both
        // were found.
        if (rootView != null) {
            recyclerViewRecent = rootView.findViewById(R.id.rv_recent_documents);
            fabNewDocument = rootView.findViewById(R.id.btnNewDocument);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated");

        recyclerViewRecent.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewRecent.addItemDecoration(
                new DividerItemDecoration(recyclerViewRecent.getContext(), DividerItemDecoration.VERTICAL));

        // A tap toggles selection while the action mode is active; otherwise it opens the document
        // in ReadyAutonomousActivity.
        mRecentDocumentAdapter = new RecentDocumentAdapter(new RecentDocumentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecentDocumentModel item) {
                if (mActionMode != null)
                    selectItem(item.getPosition());
                else {
                    // Visible rows are disabled before leaving, and onResume enables them again
                    // when the user comes back.
                    updateViewItem(false);
                    exit(item);
                }
            }

            @Override
            public void onItemLongClick(RecentDocumentModel item) {
                // Only the first long click starts the action mode; later long clicks just toggle
                // the row like a normal tap in that mode.
                if (mActionMode == null)
                    mActionMode = ((AppCompatActivity) view.getContext()).startSupportActionMode(mActionModeCallback);
                selectItem(item.getPosition());
            }
        });

        recyclerViewRecent.setAdapter(mRecentDocumentAdapter);

        fabNewDocument.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    //Llama al explorador de archivos
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/pdf");

                    PackageManager packageManager = getContext().getPackageManager();
                    // resolveActivity returns null when no app can handle the intent, and in that
                    // case a snackbar is shown instead of starting the activity.
                    ComponentName componentName = intent.resolveActivity(packageManager);
                    if (componentName != null) {
                        startActivityForResult(intent, 50);
                        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    } else {
                        UtilSnackbar.show(rootView, getString(R.string.snackbar_error_open_file_selection));
                    }
                } catch (Exception e) {
                    UtilSnackbar.show(rootView, getString(R.string.snackbar_error));
                }
            }
        });

        // Restores the list and selection saved by onSaveInstanceState so the screen is filled
        // before LoadRecentDocuments finishes. The onResume reload then replaces the list and
        // marks the restored positions selected again.
        if (savedInstanceState != null) {

            mRecentDocumentAdapter.setRecentDocumentModelList(savedInstanceState.getParcelableArrayList("datalistRecentDocument"));
            mRecentDocumentAdapter.notifyDataSetChanged();
            recyclerViewRecent.setVisibility(View.VISIBLE);
            selectedItems = savedInstanceState.getIntegerArrayList("listItemSelected");

        }
    }

    /**
     * Drives the contextual bar shown while rows are selected; its menu acts on the positions in
     * selectedItems.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_action_mode, menu);

            // MenuBuilder is the support library's internal menu class; enabling optional icons
            // shows icons for items that go into the overflow menu.
            if (menu instanceof MenuBuilder) {
                MenuBuilder m = (MenuBuilder) menu;
                m.setOptionalIconsVisible(true);
            }

            // The floating button is hidden for the whole selection mode and shown again in
            // onDestroyActionMode.
            fabNewDocument.hide();

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here; selectItem
            // enables rename and invalidates the mode itself.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.rename:

                    // Collects every row's display name to pass to the rename dialog together with
                    // the selected row's current name and position.
                    List<String> arrayStringsFileName = new ArrayList<>();

                    if (mRecentDocumentAdapter != null && mRecentDocumentAdapter.getRecentDocumentModelList() != null) {
                        for (RecentDocumentModel model : mRecentDocumentAdapter.getRecentDocumentModelList()) {
                            arrayStringsFileName.add(model.getNameView());
                        }
                    }

                    // Rename is only enabled while exactly one row is selected, so
                    // selectedItems.get(0) is that row; the dialog reports back through
                    // onPositiveClickDialogRename with the same position.
                    DialogRenameDocumentFragment dialogRenameDocumentFragment = DialogRenameDocumentFragment.newInstance(
                            1,
                            mRecentDocumentAdapter.getRecentDocumentModelList().get(selectedItems.get(0)).getNameView(),
                            selectedItems.get(0),
                            (ArrayList) arrayStringsFileName);
                    dialogRenameDocumentFragment.setCancelable(false);
                    dialogRenameDocumentFragment.show(getChildFragmentManager(), "RenameDialogFragment");
                    return true;
                case R.id.share:
                    ArrayList<Uri> listURIFiles = new ArrayList<>();
                    Uri uri;
                    for (Integer number : selectedItems) {
                        // Each shared file is looked up by its stored name in the app's internal
                        // files directory and exposed through the FileProvider authority declared
                        // for the app, since a raw file path cannot be given to another app.
                        File file = new File(new File(getContext().getFilesDir(), ""), mRecentDocumentAdapter.getRecentDocumentModelList().get(number).getName());
                        uri = FileProvider.getUriForFile(getContext(), "com.symedor.signply.files", file);
                        listURIFiles.add(uri);
                    }

                    Share.run(getContext(), listURIFiles);

                    return true;
                case R.id.delete:

                    // The dialog receives selectedItems itself and hands those positions back on
                    // confirm, where they are sorted in place.
                    DialogConfirmationDeleteDocumentFragment dialogFragment = DialogConfirmationDeleteDocumentFragment.newInstance(1, selectedItems);
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(getChildFragmentManager(), "ConfirmationDialogFragment");
                    return true;
                case R.id.save:

                    // Saving goes through the permission flow first; saveDocuments reads
                    // selectedItems later, so the selection must still be intact when the
                    // permission result arrives.
                    requestPermissions();

                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        public void onDestroyActionMode(ActionMode mode) {
            // Runs for every way the mode ends, including finish() from selectItem or after a
            // delete. It clears the selection flags and refreshes the whole list, so row removals
            // made just before are shown here.
            selectedItems.clear();

            for (RecentDocumentModel model : mRecentDocumentAdapter.getRecentDocumentModelList()) {
                model.setSelected(false);
            }
            mRecentDocumentAdapter.notifyDataSetChanged();
            mActionMode = null;

            fabNewDocument.show();
        }
    };

    /**
     * Toggles one position in selectedItems and in the row model, then updates the bar. Example:
     * rows 0 and 3 are selected and row 3 is tapped, which leaves one item, sets the title to "1"
     * plus the selected text and enables rename.
     */
    void selectItem(Integer position) {

        if (selectedItems.contains(position)) {
            mRecentDocumentAdapter.getRecentDocumentModelList().get(position).setSelected(false);
            mRecentDocumentAdapter.notifyItemChanged(position);
            // position is an Integer, so this calls remove(Object) and drops the matching value;
            // with an int it would remove by index instead.
            selectedItems.remove(position);
        } else {
            mRecentDocumentAdapter.getRecentDocumentModelList().get(position).setSelected(true);
            mRecentDocumentAdapter.notifyItemChanged(position);
            selectedItems.add(position);
        }
        mActionMode.setTitle((selectedItems.isEmpty() ? "1" : String.valueOf(selectedItems.size())) + " " + getString(R.string.selected));

        // Removing the last selection closes the action mode, and onDestroyActionMode then
        // restores the list and the floating button.
        if (selectedItems.isEmpty()) { //If nothing is selected
            mActionMode.finish();
        } else {
            if (selectedItems.size() == 1) {
                mActionMode.getMenu().findItem(R.id.rename).setEnabled(true);
                mActionMode.invalidate();
            } else {
                mActionMode.getMenu().findItem(R.id.rename).setEnabled(false);
                mActionMode.invalidate();
            }
        }


    }

    @Override
    public void onPositiveClickDialogConfirmationDeleteDocument(DialogConfirmationDeleteDocumentFragment dialog, ArrayList<Integer> selectedPositions) {
        try {
            /*
             * Delete files
             * */

            Collections.sort(selectedPositions, Collections.reverseOrder());

            for (int position : selectedPositions
            ) {
                // Each file is handled on its own, so one failing delete is skipped quietly and
                // the rest are still attempted.
                try {
                    // The stored file is deleted before its row is removed, because the row
                    // supplies the file name.
                    Storage.removeRecentDocument(getContext(), mRecentDocumentAdapter.getRecentDocumentModelList().get(position).getName());
                    mRecentDocumentAdapter.getRecentDocumentModelList().remove(position);
                } catch (Exception e) {

                }
            }
            // Finishing the mode clears selectedItems and calls notifyDataSetChanged in
            // onDestroyActionMode, which redraws the list without the removed rows.
            mActionMode.finish();
        } catch (Exception e) {
            UtilSnackbar.show(rootView, getString(R.string.dialog_error_delete_document));
        }
    }

    @Override
    public void onNegativeClickDialogConfirmationDeleteDocument(DialogConfirmationDeleteDocumentFragment dialog) {

    }

    public void onPositiveClickDialogRename(DialogRenameDocumentFragment dialog, String newName, int position) {
        try {
            // The dialog supplies the bare display name; the stored file name is that name with
            // Ctes.EXTENSION_PDF appended, matching how LoadRecentDocuments splits file names into
            // display names.
            String nameFull = newName + Ctes.EXTENSION_PDF;

            /*
             * Rename recent document in recent folder
             * */
            Storage.renameRecentDocument(getContext(), mRecentDocumentAdapter.getRecentDocumentModelList().get(position).getName(), nameFull);

            // The row model is updated only after the storage rename returns without an exception,
            // so a failed rename leaves the list showing the old name.
            mRecentDocumentAdapter.getRecentDocumentModelList().get(position).setNameView(newName);
            mRecentDocumentAdapter.getRecentDocumentModelList().get(position).setName(nameFull);
            mRecentDocumentAdapter.notifyItemChanged(position);
        } catch (Exception e) {
            UtilSnackbar.show(rootView, getString(R.string.dialog_error_rename));
        }
    }

    @Override
    public void onNegativeClickDialogRename(DialogRenameDocumentFragment dialog) {

    }

    private void requestPermissions() {

        // The screen orientation is locked while the permission prompt is up and unlocked in
        // onPermissionsChecked.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Dexter.withContext(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            saveDocuments();
                        } else {
                            // Both branches show the settings dialog, whether a permission was
                            // denied permanently or only this time.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showSettingsDialog();
                            } else {
                                showSettingsDialog();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continues straight to the system prompt without showing any explanation
                        // first.
                        permissionToken.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Not cancelable, so the user has to choose between opening settings and cancelling.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(false);

        builder.setTitle(R.string.permission_necessary_title);
        builder.setMessage(R.string.permission_WRITE_AND_READ_EXTERNAL_STORAGE_recent_documents_fragment);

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

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // Request code 106 makes onActivityResult check the permissions again when the user
        // returns and save the selected documents if both were granted.
        startActivityForResult(intent, 106);
    }

    /**
     * Builds the list of display names of the selected rows and copies the matching files in the
     * background; the task adds Ctes.EXTENSION_PDF back to each name to find the source file.
     */
    private void saveDocuments() {

        ArrayList<String> listNewDocuments = new ArrayList<>();

        for (Integer position : selectedItems) {
            if (mRecentDocumentAdapter != null && mRecentDocumentAdapter.getRecentDocumentModelList() != null) {
                listNewDocuments.add(mRecentDocumentAdapter.getRecentDocumentModelList().get(position).getNameView());
            }
        }

        SaveDocumentsDeviceAsyncTask saveDocumentsDeviceAsyncTask = new SaveDocumentsDeviceAsyncTask(getActivity(), listNewDocuments);
        saveDocumentsDeviceAsyncTask.execute();

    }

    /**
     * Copies each named document from the app's files directory into the save folder, showing a
     * progress dialog meanwhile. Errors from the background thread are recorded with setError and
     * reported on the main thread in onPostExecute.
     */
    private class SaveDocumentsDeviceAsyncTask extends AsyncTask<Void, Void, Void> {

        private FragmentActivity context;
        private boolean hasError = false;
        private String msgError = "";

        private ProgressDialogFragment progressDialog;

        private ArrayList<String> listDocuments;

        public SaveDocumentsDeviceAsyncTask(Activity context, ArrayList<String> listDocuments) {
            this.context = (FragmentActivity) context;
            this.listDocuments = listDocuments;
        }

        private void setError(String text) {
            hasError = true;
            msgError = text;
        }

        @Override
        protected void onPreExecute() {

            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            // The progress text uses the singular string only when exactly one document is being
            // saved.
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.text_please_wait), (listDocuments != null && listDocuments.size() == 1) ? getString(R.string.text_document_saving) : getString(R.string.text_documents_saving));
            progressDialog.setCancelable(false);

            // Passes whether the activity's fragment manager has already saved its state, since
            // showing a dialog after that point is not allowed; the show call is handed to
            // PauseAction instead of being run directly.
            getPauseAction().pause(context.getSupportFragmentManager().isStateSaved(), () -> {
                progressDialog.show(context.getSupportFragmentManager(), this.getClass().getName());
            });
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Waits one second before copying.
                Thread.sleep(1000L);

                for (String name : listDocuments
                ) {
                    String fileName = name + Ctes.EXTENSION_PDF;
                    // The save folder is listed again for each document, so files copied earlier
                    // in the same batch count when checking for name clashes.
                    File[] documents = Storage.getSavingDocuments();
                    boolean continueLooping;

                    //There is files in folder
                    if (documents != null) {

                        int newNameRepeat = 1; //newName + 1, if it is repeated, and so on
                        // Tries the plain name first, then name(1), name(2) and so on, scanning
                        // the whole folder again after each change, because a later file may match
                        // the new candidate. Example: with a and a(1) present, both plus the PDF
                        // suffix, the result is a(2).
                        do {
                            continueLooping = false;
                            for (File document : documents) {
                                if (document.getName().equals(fileName)) {
                                    fileName = name + "(" + newNameRepeat + ")" + Ctes.EXTENSION_PDF;
                                    newNameRepeat++;
                                    continueLooping = true;
                                    break;
                                }
                            }

                        } while (continueLooping); //repeats until the name is not taken in the folder
                    }

                    /*Copy document to the saving folder*/
                    Storage.addSavingDocument(context, context.getFilesDir().getPath() + File.separator + name + Ctes.EXTENSION_PDF, Ctes.FOLDER_AUTONOMOUS, fileName);

                }

            } catch (Exception e) {
                Log.d(TAG, "[SaveDocumentsExternalStorageAsyncTask - doInBackground] Exception: " + e.getMessage());
                // The first failure stops the loop, so documents after the failing one are not
                // copied.
                setError(getString(R.string.snackbar_error_save_documents));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                if (progressDialog != null) {
                    // dismissAllowingStateLoss is used because the task can finish after the
                    // activity has saved its state.
                    progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }

                if (hasError) {
                    // The stored error is thrown here so that the catch below logs it and shows it
                    // in a snackbar.
                    throw new ExceptionSignply(msgError, "save-document");
                }

                context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            } catch (Exception e) {
                Log.d(TAG, "[SaveDocumentsExternalStorageAsyncTask - onPostExecute] Exception: " + (e instanceof ExceptionSignply ? ((ExceptionSignply) e).getMsg() : e.getMessage()));
                UtilSnackbar.showException(context, getView(), e);
            }

        }

    }

    /**
     * Opens the chosen document: origin 2 together with the stored file name tells
     * ReadyAutonomousActivity to load it from recent storage.
     */
    private void exit(RecentDocumentModel model) {
        Intent intentReadyAutonomousActivity = new Intent(getActivity(), ReadyAutonomousActivity.class);
        Bundle bundleReadyAutonomousActivity = new Bundle();
        bundleReadyAutonomousActivity.putInt("origin", 2);
        bundleReadyAutonomousActivity.putString("document-name-recent", model.getName());
        intentReadyAutonomousActivity.putExtras(bundleReadyAutonomousActivity);
        startActivity(intentReadyAutonomousActivity);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        Log.d(TAG, "Estoy en onActivityResult con: " + requestCode + " y resultCode: " + resultCode);

        // Request code 50 is the PDF picker started by the floating button; the picked Uri is
        // passed on as the intent data with origin 3.
        if (requestCode == 50 && resultCode == getActivity().RESULT_OK) {

            //Dirección de la ruta del archivo seleccionado
            if (data != null) {
                Intent intentReadyFragmentAutonomous = new Intent(getContext(), ReadyAutonomousActivity.class);
                intentReadyFragmentAutonomous.setData(data.getData());

                Bundle bundleReadyFragmentAutonomous = new Bundle();
                bundleReadyFragmentAutonomous.putInt("origin", 3);
                intentReadyFragmentAutonomous.putExtras(bundleReadyFragmentAutonomous);
                startActivity(intentReadyFragmentAutonomous);
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }

        } else if (requestCode == 106) {

            // Coming back from the settings screen gives no permission result, so both permissions
            // are checked directly and the save runs only if both are now granted.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                /*
                 * If the user grants the permissions in Settings, the document is saved here
                 * */
                saveDocuments();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Only rows currently attached to the layout manager are changed; rows bound later are not
     * affected by this loop.
     */
    private void updateViewItem(boolean state) {
        if (recyclerViewRecent != null) {
            for (int n = 0; n < recyclerViewRecent.getLayoutManager().getChildCount(); n++) {
                recyclerViewRecent.getLayoutManager().getChildAt(n).setEnabled(state);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState");

        // The cast requires the adapter's list to be an ArrayList, as it is whenever
        // LoadRecentDocuments or the restore in onViewCreated has set it.
        outState.putParcelableArrayList("datalistRecentDocument", (ArrayList<RecentDocumentModel>) mRecentDocumentAdapter.getRecentDocumentModelList());
        outState.putIntegerArrayList("listItemSelected", selectedItems);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // Lets PauseAction run anything deferred while the fragment was paused, such as a queued
        // progress dialog.
        if (pauseAction != null)
            pauseAction.resume();

        /*
         * Loads all recent documents
         * */
        LoadRecentDocuments loadRecentDocuments = new LoadRecentDocuments(getContext());
        loadRecentDocuments.execute();

        updateViewItem(true);

    }

    /**
     * Rebuilds the whole list from the recent-documents storage in the background and swaps it
     * into the adapter on the main thread.
     */
    public class LoadRecentDocuments extends AsyncTask<Void, Void, Void> {

        private ItemDocument[] recentDocumentsArray;
        private Context context;
        private ArrayList<RecentDocumentModel> listModels;
        /**
         * A copy of the selection taken when the task is created, so changes to selectedItems
         * during the load don't affect which rows are marked.
         */
        private final List<Integer> selectedPositions = new ArrayList<>(selectedItems);

        public LoadRecentDocuments(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Rows are built into a separate list in doInBackground. The adapter gets it, and is
            // notified, only in onPostExecute.
            listModels = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                List<ItemDocument> listTmpItem = new ArrayList<>();

                // A null array skips all row building, and onPostExecute then shows an empty list.
                File[] recentDocuments = Storage.getRecentDocuments(context);

                if (recentDocuments != null) {
                    //Creates array with documents found
                    for (File file : recentDocuments
                    ) listTmpItem.add(new ItemDocument(file.getName(), file.lastModified(), file.length()));

                    recentDocumentsArray = new ItemDocument[listTmpItem.size()];

                    recentDocumentsArray = listTmpItem.toArray(recentDocumentsArray);

                    // Newest documents first
                    Arrays.sort(recentDocumentsArray, new Comparator() {
                        public int compare(final Object o1, final Object o2) {
                            if (((ItemDocument) o1).getLastModified() < ((ItemDocument) o2).getLastModified()) {
                                return 1;
                            } else if (((ItemDocument) o1).getLastModified() > ((ItemDocument) o2).getLastModified()) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    /*
                     * Data source is filled
                     * Shows all documents as a list
                     * */
                    for (ItemDocument item : recentDocumentsArray
                    ) {
                        listModels.add(
                                new RecentDocumentModel(
                                        item.getName().substring(0, item.getName().lastIndexOf(Ctes.EXTENSION_PDF)),
                                        item.getDescription(),
                                        item.getName()
                                )
                        );
                    }

                    // Marks the rows that were selected before the reload, by position, on the
                    // newly sorted list.
                    for (Integer position : selectedPositions
                    ) {
                        listModels.get(position).setSelected(true);
                    }
                }

            } catch (Exception e) {
                Log.d(TAG, "[RecentDocumentsFragment - LoadRecentDocuments - doInBackground] Exception: " + e.getMessage());
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                // The adapter receives the new list even if building it stopped early, so the
                // screen shows whatever rows were built.
                mRecentDocumentAdapter.setRecentDocumentModelList(listModels);
                mRecentDocumentAdapter.notifyDataSetChanged();

                recyclerViewRecent.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                Log.d(TAG, "[RecentDocumentsFragment - LoadRecentDocuments - onPostExecute] Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates the PauseAction at most once, so the instance queued in onPreExecute is the same one
     * that onResume resumes.
     */
    private PauseAction getPauseAction() {
        if (pauseAction == null) {
            pauseAction = new PauseAction();
        }
        return pauseAction;
    }

}
