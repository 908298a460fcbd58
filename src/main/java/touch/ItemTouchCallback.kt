/*
 * Sets up an ItemTouchHelper for the participants list so that rows move only up or down and each
 * move is handed straight to the adapter.
 */
package touch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import adapter.ParticipantsAdapter

/** Lets the participants be reordered by dragging up and down; rows are not swiped away. */
class ItemTouchCallback(private val adapter: ParticipantsAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    /**
     * A long press never starts a drag. A drag begins only when code calls the helper's startDrag.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        // Called once for each position swap during a drag. Returning true tells the helper the
        // move was applied, so it keeps tracking from the new position.
        adapter.moveItem(from.adapterPosition, to.adapterPosition)
        return true
    }

    /**
     * Empty because getMovementFlags gives no swipe directions, so no swipe can complete.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
