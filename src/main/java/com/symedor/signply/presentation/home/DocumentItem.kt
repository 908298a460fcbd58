/*
 * Renders one document as a list row with its title on a single ellipsized line, a line beneath
 * with its size and age, and a trailing button that passes taps to the caller through onMoreClick.
 * The size and age are computed from the document each time the item recomposes, using the current
 * context and clock.
 */
package com.symedor.signply.presentation.home

import android.text.format.DateUtils
import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.Document

@Composable
fun DocumentItem(
    document: Document,
    modifier: Modifier,
    onMoreClick: () -> Unit) {

    val context = LocalContext.current
    // Turns the raw byte count into locale-aware units, so 1536 bytes shows as roughly 1.5 kB.
    val formattedSize = Formatter.formatFileSize(context, document.bytes)
    // Describes the age relative to now, so a timestamp 90 seconds old reads like "1 minute ago".
    // The text only refreshes when the item recomposes.
    val formattedDate = DateUtils.getRelativeTimeSpanString(
        document.lastModified, // Timestamp en milisegundos
        System.currentTimeMillis(), // Fecha actual
        DateUtils.SECOND_IN_MILLIS // Granularidad en segundos
    ).toString()

    ListItem(
        headlineContent = {
            Text(
                text = document.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        modifier = modifier,
        supportingContent = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            )
            {
                // The weight lets the size fill all leftover width, which pushes the date to the
                // end of the row.
                Text(
                    text = formattedSize,
                    modifier = Modifier
                        .weight(1f)
                )
                Text(
                    text = formattedDate,
                    fontStyle = FontStyle.Italic
                )
            }

        },
        trailingContent = {
            IconButton(
                onClick = { onMoreClick() },
                modifier = Modifier.size(24.dp),
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.mas),
                        contentDescription = "Localized description",
                    )
                }
            )
        }
    )
}
