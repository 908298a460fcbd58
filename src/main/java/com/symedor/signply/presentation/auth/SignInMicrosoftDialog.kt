/*
 * Collects a Microsoft authorization code in two ways and sends both through one submit function.
 * A WebView loads the given URL and checks every navigation it is asked to make for a code query
 * parameter. The confirm button submits whatever was typed into the field. submit records whether
 * the value was blank, which drives the field's error state and message, and forwards only
 * trimmed, non-blank values.
 */
package com.symedor.signply.presentation.auth

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.symedor.signply.R

/**
 * Microsoft sign-in: the authorization page opens in a WebView; the code of its redirect, or one
 * typed into the field, is handed on. An empty code is refused.
 */
@Composable
fun SignInMicrosoftDialog(
    onDismiss: () -> Unit,
    onCodeReceived: (String) -> Unit,
    url: String
) {
    // Plain remember keeps both values across recompositions but not across a configuration
    // change.
    var code by remember { mutableStateOf("") }
    var isEmptyCode by remember { mutableStateOf(false) }
    // Example: "  abc " is forwarded as "abc"; "   " sets isEmptyCode and forwards nothing.
    val submit = { received: String ->
        isEmptyCode = received.isBlank()
        if (!isEmptyCode) onCodeReceived(received.trim())
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = stringResource(R.string.sign_in_with_microsoft)) },
        text = {
            Column {
                // factory runs once when the view is created, so url is loaded a single time; a
                // later change to url does not reload the page.
                AndroidView(
                    modifier = Modifier.fillMaxWidth().height(300.dp),
                    factory = { context ->
                        WebView(context).apply {
                            settings.javaScriptEnabled = true
                            webViewClient = object : WebViewClient() {
                                // Returning false lets the WebView load any URL without a code.
                                // Returning true stops the redirect from loading once a code is
                                // found.
                                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                                    // The redirect carries the authorization code as a query parameter.
                                    val redirectCode = request.url.getQueryParameter("code") ?: return false
                                    // A blank code from the redirect also sets the error shown
                                    // under the typed field.
                                    submit(redirectCode)
                                    return true
                                }
                            }
                            loadUrl(url)
                        }
                    }
                )
                // The typed value is checked only when OK is pressed; editing it does not clear an
                // earlier empty-code error.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    label = { Text(text = stringResource(R.string.microsoft_auth_code)) },
                    isError = isEmptyCode,
                    supportingText = if (isEmptyCode) {
                        { Text(text = stringResource(R.string.microsoft_auth_code_empty)) }
                    } else null,
                    singleLine = true
                )
            }
        },
        confirmButton = { TextButton(onClick = { submit(code) }) { Text(text = stringResource(R.string.ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(text = stringResource(R.string.cancel)) } }
    )
}
