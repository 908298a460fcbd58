/*
 * Feeds a RecyclerView with CustomDocumentModel rows, or with a single placeholder row when the
 * list is null or empty. getItemCount and getItemViewType use the same emptiness test, so a count
 * of 1 for an empty list always pairs with the empty view type. Binding writes each item's
 * position into its model and attaches a click handler that passes the item to the listener. The
 * setter swaps the list reference without any notify call, so callers must refresh the view
 * themselves.
 */
package com.symedor.signply.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Model.CustomDocumentModel;
import com.symedor.signply.R;

import java.util.ArrayList;
import java.util.List;

public class CustomPendingDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so the placeholder row shows until a list is set.
     */
    private List<CustomDocumentModel> customDocumentModelList = new ArrayList<>();

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CustomDocumentModel customDocumentModel);
    }

    private static final int ITEM_TYPE_EMPTY = 0;

    private static final int ITEM_TYPE_LIST = 1;

    public CustomPendingDocumentAdapter(OnItemClickListener listener) {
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
        // Any type other than ITEM_TYPE_LIST inflates the empty layout.
        if (viewType == ITEM_TYPE_LIST) {
            return new CustomPendingDocumentAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_pending_document_list_row, parent, false));
        } else {
            return new CustomPendingDocumentAdapter.ViewHolderEmpty(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_pending_document_empty, parent, false));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position: with three items, positions 0
        // to 2 all return ITEM_TYPE_LIST, and with none, the single position returns
        // ITEM_TYPE_EMPTY.
        if (customDocumentModelList != null && customDocumentModelList.size() > 0) {
            return ITEM_TYPE_LIST;
        } else {
            return ITEM_TYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty gives 1, the placeholder row; otherwise the count is the list size.
        return customDocumentModelList != null && customDocumentModelList.size() > 0 ? customDocumentModelList.size() : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        private TextView descriptionView;

        private ImageView imageViewIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.document_item_nameView);
            descriptionView = itemView.findViewById(R.id.document_item_descriptionView);
            imageViewIcon = itemView.findViewById(R.id.document_item_iconView);
        }

        public void bind(final CustomDocumentModel item, final OnItemClickListener listener) {
            nameView.setText(item.getNameView());
            descriptionView.setText(item.getDescriptionView());

            // A new listener is set on every bind, replacing the one left by a recycled holder, so
            // a click always reports the item last bound.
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
        // The placeholder holder has no views to fill, so only list-type holders are bound.
        if (holder.getItemViewType() == ITEM_TYPE_LIST) {
            // The row index is written into the model before binding, so the item passed to
            // onItemClick carries the position it was last bound at.
            customDocumentModelList.get(position).setPosition(position);
            ((CustomPendingDocumentAdapter.ViewHolder) holder).bind(customDocumentModelList.get(position), listener);
        }
    }
}
