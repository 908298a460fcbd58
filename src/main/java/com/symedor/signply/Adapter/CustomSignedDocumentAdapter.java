/*
 * Backs a RecyclerView of signed CustomDocumentModel rows, each showing a name and a description.
 * When the list is null or empty, the adapter shows a single row from the empty layout instead.
 * Item count and view type share one emptiness test, so the two can never disagree. Binding stores
 * each row's position in its model and sets a click handler that hands the item to the listener.
 * Replacing the list through the setter does not notify the RecyclerView.
 */
package com.symedor.signply.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Model.CustomDocumentModel;
import com.symedor.signply.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSignedDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Initialized to an empty list, so before any set call the adapter reports one placeholder
     * row.
     */
    private List<CustomDocumentModel> customDocumentModelList = new ArrayList<>();

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CustomDocumentModel customDocumentModel);
    }

    private static final int ITEM_TYPE_EMPTY = 0;

    private static final int ITEM_TYPE_LIST = 1;

    public CustomSignedDocumentAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<CustomDocumentModel> getCustomDocumentModelList() {
        return customDocumentModelList;
    }

    public void setCustomDocumentModelList(List<CustomDocumentModel> customDocumentModelList) {
        this.customDocumentModelList = customDocumentModelList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ITEM_TYPE_LIST builds a row holder; every other type gets the placeholder holder.
        if (viewType == ITEM_TYPE_LIST) {
            return new CustomSignedDocumentAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_signed_document_list_row, parent, false));
        } else {
            return new CustomSignedDocumentAdapter.ViewHolderEmpty(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_signed_document_empty, parent, false));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, decided by whether the list has any items at all.
        if (customDocumentModelList != null && customDocumentModelList.size() > 0) {
            return ITEM_TYPE_LIST;
        } else {
            return ITEM_TYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for a null or empty list so the placeholder can be shown; for five items it
        // returns 5.
        return customDocumentModelList != null && customDocumentModelList.size() > 0 ? customDocumentModelList.size() : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        private TextView descriptionView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.document_item_nameView);
            descriptionView = itemView.findViewById(R.id.document_item_descriptionView);
        }

        public void bind(final CustomDocumentModel item, final OnItemClickListener listener) {
            nameView.setText(item.getNameView());
            descriptionView.setText(item.getDescriptionView());

            // Setting the listener on each bind means a recycled row view reports the item it now
            // shows, not the earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public class ViewHolderEmpty extends RecyclerView.ViewHolder {

        public ViewHolderEmpty(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding for the placeholder, which has no fields.
        if (holder.getItemViewType() == ITEM_TYPE_LIST) {
            // The model's position is refreshed on each bind, so it matches the row index at the
            // time of the last bind.
            customDocumentModelList.get(position).setPosition(position);
            ((CustomSignedDocumentAdapter.ViewHolder) holder).bind(customDocumentModelList.get(position), listener);
        }
    }
}
