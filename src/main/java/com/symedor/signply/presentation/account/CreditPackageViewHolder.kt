/*
 * Fills one credit package row. It turns the spent flag into a localized yes or no, reformats the
 * ISO-style expiration timestamp with the device's long date format, and puts everything into
 * string resources used as format patterns.
 */
package com.symedor.signply.presentation.account

import android.content.Context
import android.text.format.DateFormat

import androidx.recyclerview.widget.RecyclerView

import com.symedor.signply.R
import com.symedor.signply.api.user.model.UserCreditPackageItemResponse
import com.symedor.signply.databinding.ItemCreditPackageBinding

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class CreditPackageViewHolder(
    private val binding: ItemCreditPackageBinding,
    private val context: Context
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: UserCreditPackageItemResponse) {
        // The label is reversed: a spent package shows "no" for validity.
        val valid = if (item.spent) context.getString(R.string.no) else context.getString(R.string.yes)
        var expirationDate = item.expirationDate
        try {
            // The pattern has no zone or fraction, so any timestamp carrying either fails to
            // parse.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(expirationDate)
            val dateFormat = DateFormat.getLongDateFormat(context)
            date?.let {
                expirationDate = dateFormat.format(it)
            }
        } catch (e: ParseException) {
            // On a parse error, expirationDate still holds the raw server string, and that is what
            // the row shows.
            e.printStackTrace()
        }
        with(binding) {
            textName.text = item.membershipPlanName
            // The resource is a format string taking two arguments: available credits first, then
            // the total credit amount.
            textCredits.text =
                context.getString(R.string.available_credits).format(
                    item.availableCredits,
                    item.creditAmount
                )
            textExpirationDate.text =
                context.getString(R.string.expiration_date).format(expirationDate)
            textIsValid.text =
                context.getString(R.string.valid).format(valid)
        }
    }
}
