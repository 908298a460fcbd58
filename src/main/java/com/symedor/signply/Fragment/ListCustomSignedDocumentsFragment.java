package com.symedor.signply.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Adapter.CustomSignedDocumentAdapter;
import com.symedor.signply.Constants.Ctes;
import com.symedor.signply.Model.CustomDocumentModel;
import com.symedor.signply.R;
import com.symedor.signply.Storage.Storage;
import com.symedor.signply.Util.ItemDocument;
import com.symedor.signply.Util.Share;
import com.symedor.signply.Util.UtilPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Documentos firmados de la lista personalizada (carpeta "list-signed-documents-path" del
 * fichero de personalización), los más recientes primero; al pulsar uno se comparte.
 */
public class ListCustomSignedDocumentsFragment extends Fragment {

    private final String TAG = ListCustomSignedDocumentsFragment.class.getName();
    private RecyclerView recyclerView;
    private CustomSignedDocumentAdapter mCustomSignedDocumentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_custom_signed_documents, container, false);
        recyclerView = v.findViewById(R.id.rv_signed_documents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mCustomSignedDocumentAdapter = new CustomSignedDocumentAdapter(customDocumentModel ->
                Share.run(getContext(), FileProvider.getUriForFile(getContext(), "com.symedor.signply.files",
                        new File(folder(), customDocumentModel.getName()))));
        recyclerView.setAdapter(mCustomSignedDocumentAdapter);
        return v;
    }

    private String folder() {
        return Environment.getExternalStorageDirectory() + File.separator
                + UtilPreference.getPreferenceString(getContext(), "configuration-autonomous-list-signed-documents-path", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        new GetDocumentsSigned(folder()).execute();
    }

    private class GetDocumentsSigned extends AsyncTask<Void, Void, Void> {
        private final String folder;
        private final ArrayList<CustomDocumentModel> list = new ArrayList<>();

        GetDocumentsSigned(String folder) { this.folder = folder; }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File[] files = Storage.getListCustomSignedDocuments(folder);
                if (files != null) {
                    ItemDocument[] items = new ItemDocument[files.length];
                    for (int i = 0; i < files.length; i++) {
                        items[i] = new ItemDocument(files[i].getName(), files[i].lastModified(), files[i].length());
                    }
                    Arrays.sort(items, Comparator.comparingLong(ItemDocument::getLastModified).reversed());
                    for (ItemDocument item : items) {
                        list.add(new CustomDocumentModel(item.getName().substring(0, item.getName().lastIndexOf(Ctes.EXTENSION_PDF)),
                                item.getDescription(), item.getName()));
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "[GetDocumentsSigned - doInBackground] Exception: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mCustomSignedDocumentAdapter.setCustomDocumentModelList(list);
            mCustomSignedDocumentAdapter.notifyDataSetChanged();
        }
    }
}
