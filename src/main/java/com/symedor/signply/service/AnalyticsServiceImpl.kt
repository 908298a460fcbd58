/*
 * Sends each reported action to Firebase Analytics as a named event. It builds a Bundle of
 * parameters where the action carries data and passes null where it carries none. The methods hold
 * no state of their own and share only the global Firebase.analytics instance, so they need no
 * call order. Errors take a separate path to Crashlytics.
 */
package com.symedor.signply.service

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import java.io.Serializable

class AnalyticsServiceImpl : AnalyticsService {

    override fun logOpenArticle(tag: String) {
        val params = Bundle().apply {
            putString("tag", tag)
        }
        Firebase.analytics.logEvent("open_article", params)
    }

    override fun logOpenDocument(status: String, mimeType: String?) {
        val params = Bundle().apply {
            putString("status", status)
            // A null mimeType is still put under mime_type, so the key is present with a null
            // value rather than absent.
            putString("mime_type", mimeType)
        }
        Firebase.analytics.logEvent("open_document", params)
    }

    override fun logDeleteAllDocuments() {
        Firebase.analytics.logEvent("delete_all_documents", null)
    }

    override fun logShareDocuments(amount: Int) {
        val params = Bundle().apply {
            putInt("amount", amount)
        }
        Firebase.analytics.logEvent("share_document", params)
    }

    override fun logSendDocumentByEmail() {
        Firebase.analytics.logEvent("send_document_by_email", null)
    }

    override fun logRenameDocument() {
        Firebase.analytics.logEvent("rename_document", null)
    }

    override fun logSavedToDocument() {
        Firebase.analytics.logEvent("saved_to_document", null)
    }

    override fun logSignIn() {
        val params = Bundle().apply {
            putString("provider", "google")
        }
        Firebase.analytics.logEvent("sign_in", null)
    }

    override fun logSignOut() {
        Firebase.analytics.logEvent("sign_out", null)
    }

    override fun logRefreshTokenUnauthorized() {
        Firebase.analytics.logEvent("refresh_token_unauthorized", null)
    }

    override fun logBypassUserSync() {
        Firebase.analytics.logEvent("bypass_user_sync", null)
    }

    override fun logSignSettings(setting: String, value: Any) {
        val params = Bundle().apply {
            putString("setting", setting)
            // The cast requires value to implement Serializable. A Boolean or String passes, but
            // any other type throws ClassCastException here, before the event is logged.
            putSerializable("value", value as Serializable)
        }
        Firebase.analytics.logEvent("sign_settings", params)
    }

    override fun logUsernameUpdated() {
        Firebase.analytics.logEvent("username", null)
    }

    override fun logShareApp() {
        Firebase.analytics.logEvent("share_app", null)
    }

    override fun logRateUs() {
        Firebase.analytics.logEvent("rate_us", null)
    }

    override fun logExternalLink(destination: String) {
        val params = Bundle().apply {
            putString("destination", destination)
        }
        Firebase.analytics.logEvent("external_link", params)
    }

    override fun logInternalLink(destination: String) {
        val params = Bundle().apply {
            putString("destination", destination)
        }
        Firebase.analytics.logEvent("internal_link", params)
    }

    override fun logSubscribe(index: Int) {
        val params = Bundle().apply {
            // Maps the index to a period label: 1 gives 12_month and 0 gives 1_month. Any other
            // index, such as 2 or -1, falls through to the empty label.
            putString("sub_period", if (index == 1) "12_month" else if (index == 0) "1_month" else "")
        }
        Firebase.analytics.logEvent("subscribe", params)
    }

    override fun logSelectDocument() {
        Firebase.analytics.logEvent("select_document", null)
    }

    override fun logSelectDocumentActions() {
        Firebase.analytics.logEvent("select_document_actions", null)
    }

    override fun logSearchDocument() {
        Firebase.analytics.logEvent("search_document", null)
    }

    override fun logScanDocument(result: String, pages: Int?) {
        val params = Bundle().apply {
            putString("result", result)
            // The pages key is added only when a count exists. An event with pages = null
            // therefore carries result alone instead of a zero count.
            if(pages != null){
                putInt("pages", pages)
            }
        }
        Firebase.analytics.logEvent("scan_document", params)
    }

    override fun logValidateSignaturesDocument() {
        Firebase.analytics.logEvent("validate_signatures", null)
    }

    override fun logDownloadQualitySignaturesReport() {
        Firebase.analytics.logEvent("download_quality_report", null)
    }

    override fun logDeleteDocuments(amount: Int) {
        val params = Bundle().apply {
            // Uses the same amount key as logShareDocuments, but under the delete_document event.
            putInt("amount", amount)
        }
        Firebase.analytics.logEvent("delete_document", params)
    }

    override fun logGridMode(gridMode: Boolean) {
        val params = Bundle().apply {
            // Logs under the same sign_settings event as logSignSettings, with the setting fixed
            // to grid_list_mode and a string value. For example, gridMode = true yields value
            // grid_mode.
            putString("setting", "grid_list_mode")
            if(gridMode){
                putString("value", "grid_mode")
            }else{
                putString("value", "list_mode")
            }
        }
        Firebase.analytics.logEvent("sign_settings", params)
    }

    override fun recordError(throwable: Throwable) {
        // Errors bypass Analytics and go to Crashlytics as non-fatal reports through its shared
        // instance.
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    override fun logDrive(action: String) {
        val params = Bundle().apply {
            putString("action", action)
        }
        Firebase.analytics.logEvent("drive_action", params)
    }
}
