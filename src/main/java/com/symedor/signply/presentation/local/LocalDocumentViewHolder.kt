/*
 * Fills one document row. It formats the size and last-modified time, sets the name and a fixed
 * status label, shows a check icon when the document is selected or a file icon otherwise, and
 * sets the click handlers. Listeners are replaced on every bind, so a recycled row always reports
 * its current document.
 */
package com.symedor.signply.presentation.local

import android.content.Context
import android.text.format.DateUtils
import android.text.format.Formatter
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.symedor.signply.R
import com.symedor.signply.databinding.ItemDocumentBinding
import com.symedor.signply.model.LocalDocument

class LocalDocumentViewHolder(
    private val binding: ItemDocumentBinding,
    private val context: Context
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        document: LocalDocument,
        onItemClicked: (LocalDocument) -> Unit,
        onLongItemClicked: (LocalDocument) -> Unit
    ) {
        // Turns the byte count into a short localized size string, for example 1536 bytes becomes
        // about 1.5 kB.
        val fileSize = Formatter.formatFileSize(context, document.bytes)
        // Relative time measured from now, with a minimum resolution of 1000 ms. A file modified
        // 90 seconds ago reads as 1 minute ago.
        val date = DateUtils.getRelativeTimeSpanString(
            document.lastModified, System.currentTimeMillis(), 1000
        ).toString()

        binding.run {
            textName.text = document.name
            textDate.text = date
            textSize.text = fileSize
            chipStatus.text = context.getString(R.string.face_to_face_signature)

            if (document.isSelected) {
                binding.imageDocument.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_baseline_check_circle_24
                    )
                )
            } else {
                binding.imageDocument.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_baseline_insert_drive_file_24
                    )
                )
            }

            root.setOnClickListener { onItemClicked(document) }
            root.setOnLongClickListener {
                onLongItemClicked(document)
                // Returning true consumes the long press, so no ordinary click fires after it.
                true
            }
        }
    }
}
