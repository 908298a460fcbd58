/*
 * Shows PSCRecipient rows in a RecyclerView whose rows are built in code, each with a handle, a
 * two-line label and a delete button. A press on the handle hands the holder to dragStartListener,
 * and moveItem then shifts the item in the adapter's list and notifies the view. Delete only
 * reports the recipient to onDeleteClick; the adapter itself removes nothing.
 */
package adapter

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.symedor.signplypscsdk.model.PSCRecipient
import com.symedor.signplysdk.R
import touch.DragStartListener

/**
 * The participants of a remote signing request: name and email per row, a handle that starts a
 * drag to reorder them, and a delete button.
 */
class ParticipantsAdapter(
    private val dragStartListener: DragStartListener,
    private val onDeleteClick: (PSCRecipient) -> Unit
) : ListAdapter<PSCRecipient, ParticipantsAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val row: LinearLayout, val text: TextView, val handle: TextView, val delete: ImageButton) :
        RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val handle = TextView(context).apply { text = "≡"; setPadding(24, 24, 24, 24) }
        val text = TextView(context)
        val delete = ImageButton(context).apply {
            setImageResource(R.drawable.icon_close)
            contentDescription = context.getString(R.string.signply_sdk_delete)
        }
        val row = LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(handle)
            addView(text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(delete)
        }
        return ViewHolder(row, text, handle, delete)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recipient = getItem(position)
        holder.text.text = "${recipient.name}\n${recipient.email}"
        // Listeners are set again on every bind because rows are recycled; each lambda captures
        // the recipient bound at that moment.
        holder.delete.setOnClickListener { onDeleteClick(recipient) }
        holder.handle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) dragStartListener.onStartDrag(holder)
            // Returning false leaves the touch unconsumed, so ACTION_DOWN starts the drag without
            // blocking other handling of the event.
            false
        }
    }

    /** Moves a participant within the list that the adapter and the request share. */
    fun moveItem(from: Int, to: Int) {
        val list = currentList as MutableList<PSCRecipient>
        // removeAt followed by add shifts the items in between: moving from 0 to 2 on [A, B, C]
        // gives [B, C, A], which matches notifyItemMoved(0, 2).
        list.add(to, list.removeAt(from))
        notifyItemMoved(from, to)
    }

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<PSCRecipient>() {
            // Rows are matched by email, so two recipients with the same email count as one item
            // when a new list is diffed.
            override fun areItemsTheSame(a: PSCRecipient, b: PSCRecipient) = a.email == b.email
            override fun areContentsTheSame(a: PSCRecipient, b: PSCRecipient) = a == b
        }
    }
}
