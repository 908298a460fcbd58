/*
 * Draws one Drive entry as a clickable list row, with an icon and tint chosen from its mimeType,
 * its name on one ellipsized line, and a divider below. The click lambda takes no file, so the
 * caller has to capture which file the row shows.
 */
package com.symedor.signply.drive

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.api.services.drive.model.File

@Composable
fun DriveItem(
    driveFile: File,
    onItemClick: () -> Unit
) {
    // Any mimeType not listed, including null, gets the PDF icon; for example, "application/pdf"
    // or a spreadsheet type both show as PDF.
    val imageVector = when (driveFile.mimeType) {
        "application/vnd.google-apps.folder" -> Icons.Default.Folder
        "application/vnd.google-apps.document" -> Icons.Default.Description
        else -> Icons.Default.PictureAsPdf
    }
    // These branches match the icon's branches, so each type keeps its own icon and tint pairing.
    val imageColor = when (driveFile.mimeType) {
        "application/vnd.google-apps.folder" -> MaterialTheme.colorScheme.onSurfaceVariant
        "application/vnd.google-apps.document" -> MaterialTheme.colorScheme.surfaceTint
        else -> MaterialTheme.colorScheme.error
    }
    ListItem(
        headlineContent = { Text(text = driveFile.name!!, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = {
            Icon(
                imageVector = imageVector,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = imageColor
            )
        },
        modifier = Modifier.clickable { onItemClick() }
    )
    HorizontalDivider()
}
