/*
 * An outlined button labelled with the Microsoft sign-in string. It keeps no state of its own and
 * passes the click straight to onClick.
 */
package com.symedor.signply.presentation.components

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.symedor.signply.R

@Composable
fun SignInMicrosoftButton(onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) { Text(stringResource(R.string.sign_in_with_microsoft)) }
}
