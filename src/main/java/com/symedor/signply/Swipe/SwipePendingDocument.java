/*
 * Swipe handler for a RecyclerView of pending documents. A left or right swipe on a row reports
 * its position to the owning fragment through SwipePendingDocumentListener. While the row slides,
 * it paints a coloured strip, with an icon above a caption, on the side being uncovered.
 * getMovementFlags disables swiping when the adapter's list is empty, and onMove rules out
 * dragging. onChildDraw recomputes every drawable's bounds on each frame from the row and the
 * offset dX.
 */
package com.symedor.signply.Swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.symedor.signply.Adapter.PendingDocumentAdapter;
import com.symedor.signply.R;
import com.symedor.signply.Util.TextDrawable;
import com.symedor.signply.Util.Util;

public class SwipePendingDocument extends ItemTouchHelper.SimpleCallback {

    private SwipePendingDocumentListener listener;

    public interface SwipePendingDocumentListener {
        void onDeleteSwipePendingDocument(SwipePendingDocument swipe, int position);
    }

    private PendingDocumentAdapter mPendingDocumentAdapter;

    private Drawable icon;
    private final ColorDrawable background;
    private final TextDrawable text;
    private Context context;
    private int iconMargin;


    public SwipePendingDocument(PendingDocumentAdapter mPendingDocumentAdapter, Fragment fragment) {
        // Drag directions 0 and swipe directions LEFT|RIGHT. Because getMovementFlags is
        // overridden below, its result is what decides the allowed moves.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        this.mPendingDocumentAdapter = mPendingDocumentAdapter;

        // The drawables and strings below are loaded through this context, so the fragment must
        // already be attached.
        context = fragment.getContext();

        icon = ContextCompat.getDrawable(context, R.drawable.icon_paper);
        iconMargin = Util.dpToPx(17, context);
        background = new ColorDrawable(Color.parseColor("#E32005"));
        text = new TextDrawable(context.getResources(), context.getString(R.string.recyclerview_delete));

        try {
            // The fragment itself is cast to the listener. The error message uses
            // context.toString(), so it names the context, not the fragment.
            listener = (SwipePendingDocumentListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SwipePendingDocumentListener");
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // With an empty list both flag sets are 0, so makeMovementFlags yields 0 and no row can be
        // swiped.
        return makeMovementFlags(0,(mPendingDocumentAdapter.getDocumentPendingModelList().size() == 0) ? 0 : ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        try {

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1); that value is passed on
            // unchanged.
            int position = viewHolder.getAdapterPosition();

            // Both directions raise the same delete request; any exception from the listener is
            // swallowed.
            if(direction == ItemTouchHelper.LEFT || direction == ItemTouchHelper.RIGHT) { // Left or Right Swipe
                listener.onDeleteSwipePendingDocument(SwipePendingDocument.this, position);
            }

        } catch (Exception e) {}
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // super translates the row by dX first; the strip is then painted over the uncovered area.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // Position Text & Icon
        int spaceText = text.getIntrinsicHeight() / 2;
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();

        // Icon
        int heightItem = icon.getIntrinsicHeight() + spaceText + text.getIntrinsicHeight();
        // Icon sits over caption, separated by half the caption height, with the block centred in
        // the row. Example: row bottom 1000, height 200, icon 48, caption 40 give spaceText 20 and
        // heightItem 108. Then bottomTxt = 1000 - 46 = 954, topTxt 914, bottomIcon 894, topIcon
        // 846.
        int bottomTxt = itemView.getBottom() - ((itemHeight - heightItem) / 2);
        int topTxt = bottomTxt - text.getIntrinsicHeight();
        int bottomIcon = topTxt - spaceText;
        int topIcon = bottomIcon - icon.getIntrinsicHeight();

        if(dX > 0) { // Swipe to Right

            // Txt Left
            int leftTxt = itemView.getLeft() + iconMargin;
            int rightTxt = itemView.getLeft() + iconMargin + text.getIntrinsicWidth();

            // Icon Left
            int widthDiff = text.getIntrinsicWidth() - icon.getIntrinsicWidth();
            // Centres the icon over the caption width. With caption 100 and icon 48, leftIcon =
            // leftTxt + 26. A wider icon makes widthDiff negative and shifts it left.
            int leftIcon = leftTxt + (widthDiff / 2);
            int rightIcon = leftIcon + icon.getIntrinsicWidth();

            // Draw Icon
            icon.setBounds(leftIcon, topIcon, rightIcon, bottomIcon);
            // The strip runs from the row's left edge to dX pixels in, widening as the row slides
            // right.
            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX), itemView.getBottom());

            // Draw Txt
            text.setBounds(leftTxt, topTxt, rightTxt, bottomTxt);

        } else  if (dX < 0) { // Swipe to Left

            // Txt Right
            int leftTxt = itemView.getRight() - iconMargin - text.getIntrinsicWidth();
            int rightTxt = itemView.getRight() - iconMargin;

            // Icon Right
            int widthDiff = text.getIntrinsicWidth() - icon.getIntrinsicWidth();
            int leftIcon = leftTxt + (widthDiff / 2);
            int rightIcon = leftIcon + icon.getIntrinsicWidth();

            // Draw Icon
            icon.setBounds(leftIcon, topIcon, rightIcon, bottomIcon);
            // Here dX is negative, so the strip starts |dX| pixels in from the right edge and ends
            // at that edge.
            background.setBounds(itemView.getRight() + ((int) dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());

            // Draw Txt
            text.setBounds(leftTxt, topTxt, rightTxt, bottomTxt);

        } else { // view is unSwiped
            // When the row rests at offset 0, only the strip is collapsed to an empty rectangle.
            background.setBounds(0, 0, 0, 0);
        }

        // The background is drawn first so that the icon and caption land on top of it.
        background.draw(c);
        icon.draw(c);
        text.draw(c);
    }


}
