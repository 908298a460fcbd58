/*
 * Draws a warning row: a tinted warning icon, a small gap, then text reminding the user to turn on
 * NFC in settings before signing with the DNI. Content is a ColumnScope extension, so it can only
 * be called inside a column-like container, such as the card in PinInfoCard. One shared instance
 * lives in the companion object.
 */
package app.pininfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class PinInfoNfcWarning {

    companion object {
        val Instance = PinInfoNfcWarning()
    }

    @Composable
    fun ColumnScope.Content() {
        // Icon and text use this one color so they always match.
        val warningColor = Color(0xFFD32F2F)
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The null contentDescription marks the icon as decorative, so accessibility services
            // skip it and read only the text.
            Icon(
                Icons.Default.Warning, null, Modifier.size(24.dp),
                tint = warningColor
            )
            // An 8 dp gap keeps the text from touching the 24 dp icon.
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Recuerda activar el NFC en ajustes antes de realizar la firma con el DNI.",
                color = warningColor
            )
        }
    }
}
