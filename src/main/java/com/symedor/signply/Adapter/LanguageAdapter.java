/*
 * Lists LanguageModel entries with a title, a subtitle and an image that is visible only on the
 * selected entry. The selected row is disabled and gets no new click handler, so only the other
 * languages report taps to the listener. There is no placeholder row: a null list gives zero rows.
 * The setter replaces the list reference and leaves notification to the caller.
 */
package com.symedor.signply.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Model.LanguageModel;
import com.symedor.signply.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so the list shows no rows until a list is set.
     */
    private List<LanguageModel> languageModelList = new ArrayList<>();

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(LanguageModel languageModel);
    }

    public LanguageAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<LanguageModel> getLanguageModelList() {
        return languageModelList;
    }

    public void setLanguageModelList(List<LanguageModel> languageModelList) {
        this.languageModelList = languageModelList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(languageModelList.get(position), listener);
    }

    @Override
    public int getItemCount() {
        // Null is treated as empty: zero rows, so onBindViewHolder is never asked for a position.
        return languageModelList != null ? languageModelList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.language_title);
            subtitle = itemView.findViewById(R.id.languajge_subtitle);
            image = itemView.findViewById(R.id.language_image);
        }

        public void bind(final LanguageModel item, final OnItemClickListener listener) {
            title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());
            // Hidden with GONE rather than INVISIBLE, so unselected rows take up no space for the
            // image.
            image.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

            // A holder recycled from an unselected row keeps that old click listener when it is
            // rebound as selected; setEnabled(false) is what stops the taps, because a disabled
            // view does not perform clicks.
            if (item.isSelected()) {
                itemView.setEnabled(false);
            } else {
                itemView.setEnabled(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);
                    }
                });
            }
        }
    }
}
