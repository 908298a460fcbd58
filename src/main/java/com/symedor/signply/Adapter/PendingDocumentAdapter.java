/*
 * Feeds a RecyclerView with pending-document rows, and shows one placeholder row when the list is
 * null or empty. Row count and view type both depend only on whether the list has items, and
 * onCreateViewHolder inflates the row or empty layout to match. Each bound row stores its position
 * in its model and forwards taps to the listener given at construction. removeItem and addItem
 * choose between a full refresh and a single-row notice depending on whether the placeholder
 * appears or goes away.
 */
package com.symedor.signply.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Model.PendingDocumentModel;
import com.symedor.signply.R;

import java.util.ArrayList;
import java.util.List;

public class PendingDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PendingDocumentModel> documentPendingModelList = new ArrayList<>();

    private static final int ITEM_TYPE_EMPTY = 0;
    private static final int ITEM_TYPE_LIST = 1;

    /**
     * Passed to every bound row; a null listener throws when a row is tapped.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(PendingDocumentModel item);
    }

    public List<PendingDocumentModel> getDocumentPendingModelList() {
        return documentPendingModelList;
    }

    /**
     * Replaces the list by reference and sends no notify.
     */
    public void setDocumentPendingModelList(List<PendingDocumentModel> documentPendingModelList) {
        this.documentPendingModelList = documentPendingModelList;
    }

    public PendingDocumentAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Position must be a valid list index, or List.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        this.documentPendingModelList.remove(position);

        // Removing the last item brings back the placeholder row. The count stays 1 but the view
        // type changes, so the whole set is refreshed instead of sending a remove notice.
        if (this.documentPendingModelList.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        notifyItemRemoved(position);
        // Rebinding the rows from position onward lets onBindViewHolder store each model's new
        // index.
        notifyItemRangeChanged(position, this.documentPendingModelList.size());
    }

    /**
     * The first item replaces the placeholder at row 0, so only the view type changes and a full
     * refresh is sent. Otherwise the row is new at the end: size 4 after adding gives
     * notifyItemInserted(3).
     */
    public void addItem(PendingDocumentModel car) {
        this.documentPendingModelList.add(car);

        if (this.documentPendingModelList.size() == 1)
            notifyDataSetChanged();
        else
            notifyItemInserted(this.documentPendingModelList.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_document_list_row, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_document_empty, parent, false);
            return new ViewHolderEmpty(view);
        }
   }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, chosen by whether the list has any item.
        if (documentPendingModelList != null && documentPendingModelList.size() > 0) {
            return ITEM_TYPE_LIST;
        } else {
            return ITEM_TYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one row so the placeholder is shown.
        if (documentPendingModelList != null && documentPendingModelList.size() > 0) {
            return this.documentPendingModelList.size();
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder gets no binding; list rows store their current position before binding.
        if (holder.getItemViewType() == ITEM_TYPE_LIST) {
            this.documentPendingModelList.get(position).setPosition(position);
            ((ViewHolder) holder).bind(this.documentPendingModelList.get(position), listener);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView descriptionView;
        private TextView otpView;

        public ViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.document_item_nameView);
            descriptionView = view.findViewById(R.id.document_item_descriptionView);
            otpView = view.findViewById(R.id.document_item_otpView);
        }

        /**
         * The click listener is set again on every bind because recycled holders show different
         * items, and the closure must capture the current one.
         */
        public void bind(final PendingDocumentModel item, final OnItemClickListener listener) {
            nameView.setText(item.getNameView());
            descriptionView.setText(item.getDescriptionView());
            // GONE also removes the view's space from the layout.
            otpView.setVisibility(item.isOtp() ? View.VISIBLE : View.GONE);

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
}
