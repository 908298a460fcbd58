/*
 * Renders an error card reporting a wrong password and how many combinations the user has tried.
 * The count is formatted into a Spanish sentence. The card and its contents take their colors from
 * the theme's error container pair, so they follow the active color scheme.
 */
package app.solterio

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
fun showSolteRio(attempts: Int){
    // Only exactly 1 takes the singular noun. Zero, negative and larger counts take the plural, so
    // 3 gives "combinaciones".
    val numberOfWords = if(attempts == 1) "combinación" else "combinaciones"

    // With attempts = 2, the message ends in "Has probado 2 combinaciones".
    val errorMsg = "La contraseña introducida es incorrecta. Has probado $attempts $numberOfWords"

    Card(
        modifier = Modifier
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Icon and text both use onErrorContainer, so they contrast with the errorContainer
            // background.
            Icon(imageVector = Icons.Default.Warning,
                contentDescription = "warning",
                modifier = Modifier,
                tint = MaterialTheme.colorScheme.onErrorContainer
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                errorMsg,
                color = MaterialTheme.colorScheme.onErrorContainer
            )
        }

    }

}
