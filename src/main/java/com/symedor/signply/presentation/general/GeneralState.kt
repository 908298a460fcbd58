/*
 * Every field has a default, so GeneralState() gives a state where only requestReviewInApp is
 * true.
 */
package com.symedor.signply.presentation.general

data class GeneralState(
    val isLoading: Boolean = false,
    val requestReviewInApp: Boolean = true,
    val webViewDialog: Boolean = false,
    val webViewUrl: String? = null,
    val webViewTitle: String? = null,
    val deleteAllDocumentsDialog: Boolean = false
)
