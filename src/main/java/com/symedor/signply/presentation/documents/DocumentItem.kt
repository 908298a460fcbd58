/*
 * Renders one document as a Material 3 list row: the title on a single ellipsized line, the
 * formatted size and a relative modification time beneath it, and a trailing button that reports
 * taps through onMoreClick. The size and time strings are rebuilt from the Document's bytes and
 * lastModified fields and the current clock on every recomposition.
 */
package com.symedor.signply.presentation.documents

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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.Document

@Composable
fun DocumentItem(
    document: Document, modifier: Modifier, onMoreClick: () -> Unit
) {
    val context = LocalContext.current
    // Turns the raw byte count into a locale-aware, human-readable size string with units.
    val documentsSize: String = Formatter.formatFileSize(context, document.bytes)
    val justNowString = context.getString(R.string.just_now)

    // Minute resolution, so a timestamp five minutes old yields a phrase like "5 minutes ago".
    val lastModifiedString: String = DateUtils.getRelativeTimeSpanString(
        document.lastModified, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
    ).toString()

    // Anything modified under a minute before now, or later than now, shows the just_now text
    // instead; for example, 30 seconds old gives lastModified + 60000 > now.
    val lastModifiedComputed: String =
        if (document.lastModified + DateUtils.MINUTE_IN_MILLIS > System.currentTimeMillis()) {
            justNowString
        } else {
            lastModifiedString
        }

    ListItem(
        headlineContent = {
            Text(
                text = document.title, overflow = TextOverflow.Ellipsis, maxLines = 1
            )
        }, supportingContent = {
            Row(
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
            ) {
                // Weight 1 gives the size text all leftover width, pushing the time text to the
                // row's end.
                Text(
                    text = documentsSize, modifier = Modifier.weight(1f)
                )

                Text(lastModifiedComputed, fontStyle = FontStyle.Italic)
            }
        }, trailingContent = {
            IconButton(
                onClick = { onMoreClick() }, modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.more),
                    contentDescription = stringResource(R.string.more_options_documents_cd)

                )
            }
        }, modifier = modifier
    )
}
