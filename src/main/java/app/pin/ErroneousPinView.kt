/*
 * Renders a full-width error card telling the user the PIN was wrong and how many retries remain.
 * The message is chosen first from the count. It is then laid out in a padded row with a warning
 * icon. The icon and text are both tinted with the theme's on-error-container colour so they
 * contrast with the card's error-container background.
 */
package app.pin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ErroneousPinComposable(remainingAttempts: Int) {
    // Only exactly 1 takes the singular wording. Any other count, including 0 or a negative value,
    // uses the plural form with the number inserted, e.g. 3 gives "Te quedan 3 reintentos".
    val errorText =
        if (remainingAttempts == 1)
            "Pin erróneo. Te queda 1 reintento"
        else
            "Pin erróneo. Te quedan $remainingAttempts reintentos"
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer
        )
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = "warning",
                tint = MaterialTheme.colorScheme.onErrorContainer
            )
            // Keeps 8 dp between the icon and the message.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = errorText,
                color = MaterialTheme.colorScheme.onErrorContainer
            )
        }
    }
}
