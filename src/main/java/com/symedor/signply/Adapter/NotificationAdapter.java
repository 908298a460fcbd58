/*
 * Feeds a RecyclerView with notification rows, and shows one placeholder row when the list is null
 * or empty. getItemCount and getItemViewType both depend only on whether the list has items, so
 * the adapter reports either one empty-type row or one list-type row per model, and
 * onCreateViewHolder inflates the matching layout. removeItem and addItem change the list and pick
 * the notify call that fits the switch between placeholder and rows. The list is exposed by
 * reference through the getter and setter, so code that edits it directly must send its own
 * notify.
 */
package com.symedor.signply.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Model.NotificationModel;
import com.symedor.signply.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by reference with callers; replacing it through the setter sends no notify.
     */
    private List<NotificationModel> notificationModelList = new ArrayList<>();

    private static final int ITEM_TYPE_EMPTY = 0;
    private static final int ITEM_TYPE_LIST = 1;

    public List<NotificationModel> getNotificationModelList() {
        return notificationModelList;
    }

    public void setNotificationModelList(List<NotificationModel> notificationModelList) {
        // No notify is sent here; the caller must follow with notifyDataSetChanged for the view to
        // change.
        this.notificationModelList = notificationModelList;
    }

    public NotificationAdapter() {
    }

    /**
     * Position must be a valid list index, or List.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        this.notificationModelList.remove(position);
        // Removing the last item brings back the placeholder row; the count stays 1, so the
        // whole set is refreshed.
        if (this.notificationModelList.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        notifyItemRemoved(position);
        // Rows from position onward are rebound so onBindViewHolder rewrites the index each model
        // stores through setPosition.
        notifyItemRangeChanged(position, this.notificationModelList.size());
    }

    /**
     * The first item replaces the placeholder at row 0, so the count stays 1 and only the view
     * type changes; that needs a full refresh. Otherwise the new row sits at the end: size 3 after
     * adding gives notifyItemInserted(2).
     */
    public void addItem(NotificationModel car) {
        this.notificationModelList.add(car);

        if (this.notificationModelList.size() == 1)
            notifyDataSetChanged();
        else
            notifyItemInserted(this.notificationModelList.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_row, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_empty, parent, false);
            return new ViewHolderEmpty(view);
        }
    }

    /**
     * The type ignores position: all rows share one type, chosen by whether the list has any item.
     */
    @Override
    public int getItemViewType(int position) {
        if (notificationModelList != null && notificationModelList.size() > 0) {
            return ITEM_TYPE_LIST;
        } else {
            return ITEM_TYPE_EMPTY;
        }
    }

    /**
     * A null or empty list still reports one row so the placeholder is shown.
     */
    @Override
    public int getItemCount() {
        if (notificationModelList != null && notificationModelList.size() > 0) {
            return this.notificationModelList.size();
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder has nothing to bind; list rows first store their current adapter
        // position in the model.
        if (holder.getItemViewType() == ITEM_TYPE_LIST) {
            this.notificationModelList.get(position).setPosition(position);
            ((ViewHolder) holder).bind(this.notificationModelList.get(position));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView idDocumentView;
        private TextView nameView;
        private TextView descriptionView;
        private TextView statusView;
        private ImageView iconView;

        public ViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.notification_item_iconView);
            nameView = view.findViewById(R.id.notification_item_nameView);
            descriptionView = view.findViewById(R.id.notification_item_descriptionView);
            idDocumentView = view.findViewById(R.id.notification_item_idDocumentView);
            statusView = view.findViewById(R.id.notification_item_statusView);
        }

        public void bind(final NotificationModel item) {

            // Operation codes: 0 delete, 1 reject, 2 signed, 3 error
            if (item.getOperation() == 0) {
                iconView.setBackgroundResource(R.drawable.icon_notification_pending_delete);
            } else if (item.getOperation() == 1) {
                iconView.setBackgroundResource(R.drawable.icon_notification_pending_reject);
            } else if (item.getOperation() == 2) {
                iconView.setBackgroundResource(R.drawable.icon_notification_pending_signed);
            } else if (item.getOperation() == 3) {
                iconView.setBackgroundResource(R.drawable.icon_notification_pending_error);
            }

            // If either title or description is null, the row shows only the document id in place
            // of both.
            if (item.getTitle() == null || item.getDescription() == null) {
                nameView.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
                idDocumentView.setVisibility(View.VISIBLE);
                idDocumentView.setText(item.getIdDocument());
            } else {
                nameView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                nameView.setText(item.getTitle());
                descriptionView.setText(item.getDescription());
                idDocumentView.setVisibility(View.GONE);
            }

            statusView.setText(item.getStatus());
        }
    }

    /**
     * Holds the static empty-list layout; it has no fields and is never bound.
     */
    public class ViewHolderEmpty extends RecyclerView.ViewHolder {

        public ViewHolderEmpty(View view) {
            super(view);
        }
    }
}
