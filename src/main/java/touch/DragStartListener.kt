package touch

import androidx.recyclerview.widget.RecyclerView

/** Told when a row's drag handle is pressed, so the ItemTouchHelper can start dragging it. */
interface DragStartListener {
    fun onStartDrag(holder: RecyclerView.ViewHolder)
}
