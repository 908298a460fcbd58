/*
 * Declares the app's analytics reports for signing, sharing, login, sign-from-app outcomes,
 * settings taps and document picking, so callers depend on this interface instead of a concrete
 * analytics backend.
 */
package com.symedor.signply.analytic

interface AnalyticsService {
    /** Document **/
    fun sendSignedDocumentEvent(acumMonthSignatures: Int, tspActivated: Boolean)
    fun sendSignedDocumentEventKt()
    fun sendShareDocumentEvent()
    fun sendSignplySDKError(throwable: Throwable)

    fun sendLogin(localUUID: String)

    /** SIGNplyFromApp **/
    // SIGNplyFromApp document events
    fun sendSignedSignFromAppEvent()
    /**
     * Reports a failed sign-from-app document along with its error text.
     */
    fun sendSignedSignFromAppEventErroneous(error: String)

    fun sendSignFromAppCancel()

    fun sendSignFromAppDelete()

    fun sendSignFromAppRejected()

    /** Configuration Events **/
    fun sendSettingsClickEvent(action: String)

    /** Picker document **/
    fun sendPickedDocument(mimeType: String)
}
