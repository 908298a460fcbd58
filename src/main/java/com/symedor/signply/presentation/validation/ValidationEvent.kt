/*
 * Events the validation screen sends to its view model: validate or download a document, edit or
 * close the password dialog, and dismiss the result.
 */
package com.symedor.signply.presentation.validation

import android.net.Uri

sealed class ValidationEvent {
    data class Validate(val uri: Uri) : ValidationEvent()
    data class DownloadPDF(val uri: Uri) : ValidationEvent()
    data object OnClosePasswordDialog : ValidationEvent()
    data class OnPasswordTextChanged(val text: String) : ValidationEvent()
    data object OnDismiss : ValidationEvent()
}
