/*
 * Fills one list row from a PSC history item: the date text, the name with a fallback string, a
 * status chip whose label and colour come from helpers on the response type, and a fixed email
 * drawable. The timestamp is parsed as UTC text with a millisecond fraction. It is then
 * reformatted with the device's long date and time formats. A click on the row hands the same item
 * to the callback that the adapter passes in.
 */
package com.symedor.signply.presentation.psc

import android.content.Context
import android.content.res.ColorStateList
import android.text.format.DateFormat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.symedor.signply.R
import com.symedor.signply.api.psc.model.PSCHistoricItemResponse
import com.symedor.signply.databinding.ItemDocumentBinding
import com.symedor.signply.util.toMillisPrecision
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class PSCItemViewHolder (
    private val binding: ItemDocumentBinding,
    private val context: Context
): RecyclerView.ViewHolder(binding.root) {
    fun bind(pscItem: PSCHistoricItemResponse, onItemClicked: (PSCHistoricItemResponse) -> Unit) {
        var dateTime = pscItem.itemDateTime

        // Falls back to the raw server value if it can't be parsed
        try {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
            // Setting UTC makes the literal Z be read as UTC. Without it, the text would be read
            // in the device's own time zone.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // The fraction is read as milliseconds, so digits past the third are dropped first.
            val parsedDate = simpleDateFormat.parse(toMillisPrecision(pscItem.itemDateTime))

            val dateFormat = DateFormat.getLongDateFormat(context)
            val timeFormat = DateFormat.getTimeFormat(context)

            parsedDate?.let {
                // The shown value is the long date, a space, then the time, both following the
                // device's locale and 12/24-hour setting. If parse returns null, dateTime keeps
                // the raw server string.
                dateTime = "${dateFormat.format(it)} ${timeFormat.format(parsedDate)}"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        binding.textDate.text = dateTime
        binding.textName.text = pscItem.documentSetName
            ?: context.getString(R.string.psc_item_no_name)
        // Cleared on every bind so that a recycled row never keeps size text from an earlier use.
        binding.textSize.text = ""

        binding.chipStatus.text = PSCHistoricItemResponse.getFormattedStatus(context, pscItem.status)
        binding.chipStatus.chipBackgroundColor = ColorStateList.valueOf(
            PSCHistoricItemResponse.getColorIntStatus(context, pscItem.status)
        )
        binding.imageDocument.setImageDrawable(
            ContextCompat.getDrawable(context, R.drawable.ic_baseline_email_72)
        )

        // The listener is replaced on each bind, so a recycled row always reports the item it
        // currently shows.
        binding.root.setOnClickListener { onItemClicked(pscItem) }
    }
}
