/*
 * Composable that lays out the PIN entry step: a warning with the remaining retries when one is
 * reported, a masked PIN field whose visibility flag is shared with the caller, a Continue button
 * that sends OnPinAdded, help text, and a button that opens the PIN help page. The field holds no
 * local text; it shows state.insertPinDialogValue and passes each edit to PinChangeForwarder built
 * from onAction. Typed characters therefore appear only after the handler writes them back into
 * state. The button's enabled flag is also recomputed from state on every recomposition.
 */
package app.pin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.symedor.signply.R

/**
 * Reading passwordVisible.value inside composition makes this content recompose whenever the
 * caller's flag changes, and paddingValues is applied to the root column.
 */
@Composable
fun AddPinDniContent(
    state: SignplySdkDniState,
    onAction: (ViewEvent) -> Unit,
    passwordVisible: MutableState<Boolean>,
    context: Context,
    openUri: UriHandler,
    paddingValues: PaddingValues
) {
    // Ajustamos el contenido con el padding recibido
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),  // Aplicamos el padding
        verticalArrangement = Arrangement.Top,  // Alinea al principio
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Aviso de PIN erróneo con los intentos restantes
        val remainingRetries = state.insertPinDialogRemainingRetries
        // A null count hides both the warning card and the spacer that follows it.
        if (remainingRetries != null) {
            // Receives the retry count as reported by state, unchanged.
            ErroneousPinComposable(remainingRetries)
            Spacer(modifier = Modifier.height(16.dp))  // Espacio entre el card y el TextField
        }

        // Campo de entrada para el PIN
        val visualTransform: VisualTransformation = if (passwordVisible.value) {
            VisualTransformation.None
        } else {
            // Masking affects only what is drawn; the value kept in state stays as typed.
            PasswordVisualTransformation() // Oculta los caracteres del PIN
        }

        // Because value comes from state, keystrokes are lost unless the action handler stores the
        // new text back into state.
        OutlinedTextField(
            value = state.insertPinDialogValue,
            onValueChange = PinChangeForwarder(onAction),
            modifier = Modifier.fillMaxWidth(),
            label = { Text("PIN") },
            trailingIcon = {
                val visibilityIcon = if (passwordVisible.value) {
                    // The icon resource and its description both switch on the same flag, so they
                    // always agree.
                    R.drawable.baseline_visibility_24
                } else {
                    R.drawable.baseline_visibility_off_24
                }
                val description = if (passwordVisible.value) "Ocultar pin" else "Mostrar pin"

                IconButton(onClick = ToggleStateAction(passwordVisible)) {
                    // The contentDescription serves as the accessibility label for this icon-only
                    // button.
                    Icon(
                        painter = painterResource(visibilityIcon),
                        contentDescription = description
                    )
                }
            },
            supportingText = {
                Text(
                    text = "${state.insertPinDialogValue.length} / 16",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End
                )
            },
            visualTransformation = visualTransform,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password
            ),
            singleLine = true
        )

        // Enabled once the PIN has at least 12 characters
        val enabled = state.insertPinDialogValue.length > 11
        // Enabled only when the length is greater than 11. For example, an 11-character PIN keeps
        // the button disabled and a 12-character one enables it.
        Button(
            onClick = { onAction(OnPinAdded(context)) },
            modifier = Modifier
                .fillMaxWidth(),  // Ocupa todo el ancho del Column
            enabled = enabled,
            content = { Text("Continuar") },
        )

        // Fixed 8dp gap below the button.
        Spacer(Modifier.height(8.dp)) // Espaciado opcional entre el botón y el texto informativo

        // trimIndent drops the blank first and last lines and the shared leading indentation, so
        // both sentences render flush left.
        Text(
            text = """
            * El PIN del DNI electrónico debe tener un mínimo de 12 y un máximo 16 caracteres. Es recomendable una combinación alfanumérica para mayor seguridad.
            Si no conoces el PIN, puedes encontrar más información pulsando aquí debajo.
        """.trimIndent()
        )

        // Separates the help text from the tonal button below it.
        Spacer(Modifier.height(4.dp)) // Espaciado opcional entre el botón y el texto informativo

        // Opens the page through the UriHandler supplied by the caller rather than through the
        // Context.
        FilledTonalButton(
            onClick = {
                openUri.openUri("https://www.dnielectronico.es/portaldnie/PRF1_Cons02.action?pag=REF_330")
            },
            content = { Text("¿Dónde encuentro el PIN?") }
        )
    }
}
