/*
 * Renders one notification as a Material 3 list row: the title on a single ellipsized line with an
 * unread dot after it, then the body, then the creation time right-aligned and italic below. The
 * caller passes the modifier, so click handling, padding and sizing of the row come from outside
 * this function.
 */
package com.symedor.signply.presentation.notification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.symedor.signply.domain.model.UserNotification

@Composable
fun UserNotificationItem(
    userNotification: UserNotification,
    modifier: Modifier
) {
    ListItem(
        modifier = modifier,
        headlineContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = userNotification.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Unread marker
                if (!userNotification.readed) {
                    // A Badge with no content draws as a small dot; here it is sized to 8dp and
                    // appears only while readed is false.
                    Badge(Modifier.size(8.dp))
                }
            }
        },
        supportingContent = {
            Text(
                text = userNotification.body,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End
            ) {
                // The createdAtUTC string is shown exactly as stored, with no date formatting or
                // time zone conversion in this composable.
                Text(
                    text =userNotification.createdAtUTC,
                    style = MaterialTheme.typography.labelMedium,
                    fontStyle = FontStyle.Italic,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    )
}
