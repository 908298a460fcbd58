/*
 * Feeds a RecyclerView with recent-document rows that can be selected, and shows one placeholder
 * row when the list is null or empty. Each model's selected flag is drawn as a tinted background
 * and a check icon, while taps and long presses go to the listener, which can flip that flag.
 * isSelectedSomeItem and itemExistsByName scan the current list, so callers can test for an active
 * selection or find a document by name before adding it. Row count and view type depend only on
 * whether the list has items.
 */
package com.symedor.signply.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Model.RecentDocumentModel;
import com.symedor.signply.R;

import java.util.ArrayList;
import java.util.List;

public class RecentDocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RecentDocumentModel> recentDocumentModelList = new ArrayList<>();
    /**
     * Handed to every bound row for both tap and long press.
     */
    private OnItemClickListener listener;

    private static final int ITEM_TYPE_EMPTY = 0;
    private static final int ITEM_TYPE_LIST = 1;

    public List<RecentDocumentModel> getRecentDocumentModelList() {
        return recentDocumentModelList;
    }

    public void setRecentDocumentModelList(List<RecentDocumentModel> recentDocumentModelList) {
        this.recentDocumentModelList = recentDocumentModelList;
    }

    public RecentDocumentAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Position must be a valid list index; rows from position onward are rebound so stored
     * positions stay current.
     */
    public void removeItem(int position) {
        this.recentDocumentModelList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.recentDocumentModelList.size());
    }

    /**
     * The first item replaces the placeholder, so a full refresh is needed; otherwise the new row
     * is at the end, at size minus 1.
     */
    public void addItem(RecentDocumentModel car) {
        this.recentDocumentModelList.add(car);

        if (this.recentDocumentModelList.size() == 1)
            notifyDataSetChanged();
        else
            notifyItemInserted(this.recentDocumentModelList.size() - 1);
    }

    /**
     * Inserting at any index shifts every later row, so a full refresh rebinds all of them and
     * updates their stored positions. position may range from 0 to size.
     */
    public void addItem(final int position, RecentDocumentModel car) {
        this.recentDocumentModelList.add(position, car);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_document_list_row, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_document_empty, parent, false);
            return new ViewHolderEmpty(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The same type for all positions, chosen by whether the list has any item.
        if (recentDocumentModelList != null && recentDocumentModelList.size() > 0) {
            return ITEM_TYPE_LIST;
        } else {
            return ITEM_TYPE_EMPTY;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one row for the placeholder.
        if (recentDocumentModelList != null && recentDocumentModelList.size() > 0) {
            return recentDocumentModelList.size();
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder is not bound; list rows store their current position first.
        if (holder.getItemViewType() == ITEM_TYPE_LIST) {
            recentDocumentModelList.get(position).setPosition(position);
            ((ViewHolder) holder).bind(recentDocumentModelList.get(position), listener);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView descriptionView;
        private LinearLayout layoutItemView;
        private ImageView imageViewIcon;

        public ViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.document_item_nameView);
            descriptionView = view.findViewById(R.id.document_item_descriptionView);
            layoutItemView = view.findViewById(R.id.ll_document);
            imageViewIcon = view.findViewById(R.id.document_item_iconView);
        }

        public void bind(final RecentDocumentModel item, final OnItemClickListener listener) {
            nameView.setText(item.getNameView());
            descriptionView.setText(item.getDescriptionView());
            // A selected row gets the fixed tint color and the check icon, and an unselected row
            // gets white and the document icon. Both branches are always set because recycled
            // views may carry the other state.
            layoutItemView.setBackgroundColor(item.isSelected() ? Color.parseColor("#112D9CDB") : Color.WHITE);
            imageViewIcon.setImageResource(item.isSelected() ? R.drawable.icon_ok_selected_action_mode : R.drawable.icon_recent_document);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            // Returning true consumes the long press, so it does not also fire a tap.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(item);
                    return true;
                }
            });
        }
    }

    public class ViewHolderEmpty extends RecyclerView.ViewHolder {

        public ViewHolderEmpty(View view) {
            super(view);
        }
    }

    /**
     * Stops at the first selected item; an empty list gives false.
     */
    public boolean isSelectedSomeItem() {
        boolean isSelectedSomeItem = false;

        for (RecentDocumentModel model : getRecentDocumentModelList()){
            if (model.isSelected()){
                isSelectedSomeItem = true;
                break;
            }
        }

        return isSelectedSomeItem;
    }

    /**
     * Returns the index of the first model whose name equals the given one, or null when none
     * does: names [a, b, b] and "b" give 1.
     */
    public Integer itemExistsByName(String name){
        Integer documentPosition = null;

        for (int position = 0; position<getRecentDocumentModelList().size(); position++){
            RecentDocumentModel recentDocumentModel = getRecentDocumentModelList().get(position);
            if (recentDocumentModel.getNameView().equals(name)){
                documentPosition = position;
                break;
            }
        }

        return documentPosition;
    }

    /**
     * Both callbacks receive the bound model, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(RecentDocumentModel item);
        void onItemLongClick(RecentDocumentModel item);
    }
}
