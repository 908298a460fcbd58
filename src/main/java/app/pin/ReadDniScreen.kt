/*
 * Shows a checklist for signing with a DNI that moves through three stages: waiting for the card,
 * reading its data, then signing. Each stage's row appears only after the stage before it has
 * finished. A row shows a spinner while its flag is true and a check mark once the flag is false.
 * When the retry flag is set, the whole checklist is replaced by a retry button.
 */
package app.pin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ReadDniScreen(
    state: SignplySdkDniState,
    onEvent: (ViewEvent) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Weight 1f lets the animation take whatever height the text, spacers and rows leave over
        // in the column.
        LottieLoader(modifier = Modifier.fillMaxWidth().weight(1f))

        Spacer(modifier = Modifier.height(16.dp))

        Text(text = "IMPORTANTE: Cuando escuches un sonido o vibración, no muevas el dispositivo ni el DNI hasta finalizar la firma")

        Spacer(modifier = Modifier.height(16.dp))

        // In retry mode all three stage rows are hidden, and only the error text and retry button
        // show.
        if (!state.signWithDniDialogShowRetry) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (state.waitForDni) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp))
                } else {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
                Text(
                    text = "Aproxima el DNI a la parte trasera del dispositivo hasta sentir" +
                            " una vibración",
                    modifier = Modifier.padding(start = 8.dp)
                )
            }

            // The reading row appears only after the wait for the DNI has ended. For example, with
            // waitForDni false and readingDni true, the first row shows a check and this row shows
            // a spinner.
            if (!state.waitForDni) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (state.readingDni) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp))
                    } else {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                    Text(
                        text = "Leyendo datos: Por favor, no muevas el DNI ni el dispositivo." +
                                " Esto tomará aproximadamente 5 segundos",
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }

            // The signing row needs both earlier stages to be done. With waitForDni true, only the
            // first row is shown, whatever readingDni or signing hold.
            if (!state.readingDni && !state.waitForDni) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (state.signing) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp))
                    } else {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                    Text(
                        text = "Realizando la firma del documento: Mantén el DNI pegado al" +
                                " dispositivo",
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // This text is drawn in every state, so its space stays in the layout even when the error
        // is empty.
        Text(
            text = state.signWithDniDialogError,
            color = MaterialTheme.colorScheme.error
        )

        Spacer(modifier = Modifier.height(16.dp))

        if (state.signWithDniDialogShowRetry) {
            // Retrying sends DialogDismissEvent. remember(onEvent) keeps one click lambda across
            // recompositions and builds a new one only when onEvent changes.
            FilledTonalButton(
                onClick = remember(onEvent) { { onEvent(DialogDismissEvent) } },
                content = { Text("Reintentar") }
            )
        }
    }
}
