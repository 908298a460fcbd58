/*
 * Immutable screen state: the Base64 result content, loading and downloading flags, and the
 * password dialog's visibility and text.
 */
package com.symedor.signply.presentation.validation

data class ValidationState(
    val htmlContentB64: String = "",
    val isLoading: Boolean = false,
    val isDownloading: Boolean = false,
    val passwordDialog: Boolean = false,
    val passwordText: String = ""
)
