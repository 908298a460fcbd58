/*
 * Declares the app's contract for analytics and crash reporting. Callers report user actions and
 * errors through these methods without touching the reporting library, and the implementation
 * chooses the event names and parameters.
 */
package com.symedor.signply.service

interface AnalyticsService {
    fun logOpenArticle(tag: String)
    /**
     * mimeType defaults to null, so a caller may report an opened document with only its status.
     */
    fun logOpenDocument(status: String, mimeType: String? = null)
    fun logDeleteAllDocuments()
    fun logDeleteDocuments(amount: Int)
    fun logShareDocuments(amount: Int)
    fun logSendDocumentByEmail()
    fun logRenameDocument()
    fun logSavedToDocument()
    fun logSignIn()
    fun logSignOut()
    fun logRefreshTokenUnauthorized()
    fun logBypassUserSync()
    fun logSignSettings(setting: String, value: Any)
    fun logUsernameUpdated()
    fun logShareApp()
    fun logRateUs()
    fun logExternalLink(destination: String)
    fun logInternalLink(destination: String)
    fun logSubscribe(index: Int)
    fun logSelectDocument()
    fun logSelectDocumentActions()
    fun logGridMode(gridMode: Boolean)
    fun logSearchDocument()
    /**
     * pages is nullable. When it is null, the implementation leaves the count out of the event.
     */
    fun logScanDocument(result: String, pages: Int?)
    fun logValidateSignaturesDocument()
    fun logDownloadQualitySignaturesReport()
    fun logDrive(action: String)
    fun recordError(throwable: Throwable)
}
