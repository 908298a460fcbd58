/*
 * Shows a modal password prompt for a protected document, built from a Material 3 AlertDialog that
 * holds an optional error area and a single-line password field. The password text is hoisted: the
 * caller owns it and must feed each onPasswordChanged value back in as password, or the typing
 * will not appear. Only the show/hide flag lives inside the dialog, so the field starts masked
 * again whenever the dialog leaves composition and returns. Closing is left to the caller through
 * the two button callbacks.
 */
package app.solterio

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.symedor.signply.R

/**
 * Dialog for entering the password of a protected document.
 *
 * @param password Current value of the password OutlinedTextField.
 * @param onPasswordChanged Lambda that will be invoked when the password is changed.
 * @param onDismissClick Lambda that will be invoked when the dismiss button is clicked.
 * @param onConfirmClick Lambda that will be invoked when the confirm button is clicked.
 * @param labelRes Resource Id of the error message to show, or 0 if there was no error.
 */
@Composable
fun DocumentPasswordDialog(
    password: String,
    onPasswordChanged: (String) -> Unit,
    onDismissClick: () -> Unit,
    onConfirmClick: () -> Unit,
    @StringRes labelRes: Int
) {
    // Local show/hide flag. remember keeps it across recompositions, and it starts false so the
    // password is masked at first.
    var passwordVisible by remember { mutableStateOf(false) }

    // onDismissRequest is empty, so tapping outside the dialog or pressing back does not close it.
    // The only ways out are the two buttons, through the caller's callbacks.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = onConfirmClick) { Text(stringResource(R.string.documentPasswordDialogAcceptButton)) }
        },
        dismissButton = {
            TextButton(onClick = onDismissClick) { Text(stringResource(R.string.documentPasswordDialogCancelButton)) }
        },
        title = { Text(stringResource(R.string.documentPasswordDialogTitle)) },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only a positive id shows the error area. Zero, which means no error, and any
                // negative value skip both the message and its spacer, so the field then sits
                // right under the title.
                if (labelRes > 0) {
                    // The resource id is passed on unchanged as the attempts argument.
                    showSolteRio(attempts = labelRes)

                    // This 16 dp gap separates the error area from the field and exists only while
                    // the error is shown.
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // The value comes from the caller and each edit goes straight to
                // onPasswordChanged, so the field shows only what the caller passes back.
                OutlinedTextField(
                    value = password,
                    onValueChange = onPasswordChanged,
                    modifier = Modifier.fillMaxWidth(),
                    label = {
                        Text(stringResource(R.string.documentPasswordDialogEditText))
                    },
                    trailingIcon = {
                        val imageRes = if (passwordVisible) {
                            // The open-eye icon shows while the text is visible, and its
                            // description then offers to hide it.
                            R.drawable.baseline_visibility_24
                        } else {
                            // The crossed-out eye shows while the text is masked, and its
                            // description offers to show it.
                            R.drawable.baseline_visibility_off_24
                        }

                        val description =
                            if (passwordVisible) {
                                "Ocultar contraseña"
                            } else {
                                "Mostrar contraseña"
                            }

                        IconButton(
                            onClick = { passwordVisible = !passwordVisible }
                        ) {
                            // Each tap flips passwordVisible, which recomposes the icon, its
                            // description and the visual transformation together.
                            Icon(
                                painter = painterResource(id = imageRes),
                                contentDescription = description
                            )
                        }
                    },
                    visualTransformation = if (passwordVisible) {
                        // When visible, the text is drawn exactly as typed.
                        VisualTransformation.None
                    } else {
                        // When masked, each character is drawn as a bullet. Only the display
                        // changes; the password string passed to onPasswordChanged is unaltered.
                        PasswordVisualTransformation()
                    },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        keyboardType = KeyboardType.Password
                    ),
                    singleLine = true,
                )
            }
        }
    )
}
