/*
 * Renders one row of the home-screen document list as a Material3 ListItem with the title, an
 * icon, a size-and-date line and a trailing button that calls onMoreClick. The size and date
 * strings are recomputed on every recomposition from the document's bytes and lastModified fields,
 * with nothing remembered between recompositions.
 */
package com.symedor.signply.presentation.home

import android.text.format.DateUtils
import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symedor.signply.R
import com.symedor.signply.domain.model.Document

/**
 * The modifier has no default, so every caller must pass one; it is applied to the ListItem, not
 * to the inner slots.
 */
@Composable
fun HomeScreenDocumentItem(
    document: Document,
    modifier: Modifier,
    onMoreClick: () -> Unit
) {
    val context = LocalContext.current

    val fileSize = Formatter.formatFileSize(context, document.bytes)
    val justNow = context.getString(R.string.just_now)
    // A minimum resolution of one minute means times under a minute old would otherwise read as
    // zero minutes, which the block below replaces.
    val lastModified = DateUtils.getRelativeTimeSpanString(
        document.lastModified,
        System.currentTimeMillis(),
        DateUtils.MINUTE_IN_MILLIS
    ).toString().let {
        // A timestamp younger than 60 000 ms shows the just-now string; for example, one modified
        // 30 000 ms ago gives lastModified + 60 000 > now. A timestamp in the future also takes
        // this branch.
        if (document.lastModified + DateUtils.MINUTE_IN_MILLIS > System.currentTimeMillis()) {
            justNow
        } else {
            it
        }
    }

    ListItem(
        headlineContent = {
            Text(
                text = document.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        leadingContent = {
            Image(
                painter = painterResource(id = R.drawable.ic_pdf),
                contentDescription = "PDF Icon",
                modifier = Modifier.padding(end = 16.dp).fillMaxSize(0.1f)
            )
        },
        trailingContent = {
            IconButton(
                onClick = { onMoreClick() },
                modifier = Modifier.size(32.dp)
            ) {
                // The icon fills 60% of the 32 dp button.
                Icon(
                    painter = painterResource(id = R.drawable.ic_more_options),
                    contentDescription = "MoreOptions",
                    modifier = Modifier.fillMaxSize(0.6f),
                    tint = Color(0xFF265698)
                )
            }
        },
        supportingContent = {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Weight 1 makes the size text take the remaining width, which pushes the date to
                // the row's end.
                Text(
                    text = fileSize,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = lastModified,
                    fontStyle = FontStyle.Italic
                )
            }
        },
        modifier = modifier
    )
}
