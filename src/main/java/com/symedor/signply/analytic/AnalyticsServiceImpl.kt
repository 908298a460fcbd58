/*
 * Implements AnalyticsService by logging events to Firebase Analytics, except SDK errors, which go
 * to Firebase Crashlytics as recorded exceptions. Each method builds a new Bundle of string
 * parameters, or passes null for none, and logs it under a fixed event name. Two methods share the
 * "documento_firmado" name, and the "origen" parameter tells them apart.
 */
package com.symedor.signply.analytic

import android.os.Bundle

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

class AnalyticsServiceImpl : AnalyticsService {

    override fun sendSignedDocumentEvent(acumMonthSignatures: Int, tspActivated: Boolean) {
        val bundle = Bundle()
        bundle.putString("origen", "standalone")
        // The count is stored as text, so 12 is logged as "12".
        bundle.putString("acum_mes", acumMonthSignatures.toString())
        Firebase.analytics.logEvent("documento_firmado", bundle)
    }

    override fun sendSignedDocumentEventKt() {
        Firebase.analytics.logEvent("documento_firmado_kt", null)
    }

    override fun sendShareDocumentEvent() {
        Firebase.analytics.logEvent("share", null)
    }

    /**
     * Recorded as a non-fatal exception, not as an analytics event.
     */
    override fun sendSignplySDKError(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    override fun sendLogin(localUUID: String) {
        val bundle = Bundle()
        bundle.putString("localDeviceUUID", localUUID)
        Firebase.analytics.logEvent("login", bundle)
    }

    override fun sendSignedSignFromAppEvent() {
        val bundle = Bundle()
        // Same event name as a standalone signing, so the "origen" value is the only thing that
        // separates the two in reports.
        bundle.putString("origen", "SignFromApp")
        Firebase.analytics.logEvent("documento_firmado", bundle)
    }

    override fun sendSignedSignFromAppEventErroneous(error: String) {
        val bundle = Bundle()
        bundle.putString("error", error)
        Firebase.analytics.logEvent("documento_erroneo", bundle)
    }

    override fun sendSignFromAppCancel() {
        Firebase.analytics.logEvent("documento_cancelado", null)
    }

    override fun sendSignFromAppDelete() {
        Firebase.analytics.logEvent("documento_eliminado", null)
    }

    override fun sendSignFromAppRejected() {
        Firebase.analytics.logEvent("documento_rechazado", null)
    }

    override fun sendSettingsClickEvent(action: String) {
        // Only these four exact strings get their own event name: removing "digitaliza " and
        // turning "=" into "_" maps "digitaliza cta=SDK" to "cta_SDK". Any other text, including
        // an empty one, is logged as "boton_ajustes" with the action as a parameter.
        when (action) {
            "digitaliza cta=API_SaberMas",
            "digitaliza cta=Automatizar",
            "digitaliza cta=contactanos",
            "digitaliza cta=SDK" -> Firebase.analytics.logEvent(
                action.replace("digitaliza ", "").replace("=", "_"),
                null
            )
            else -> {
                val bundle = Bundle()
                bundle.putString("acción", action)
                Firebase.analytics.logEvent("boton_ajustes", bundle)
            }
        }


    }

    override fun sendPickedDocument(mimeType: String) {
        val bundle = Bundle()
        bundle.putString("tipo", mimeType)
        Firebase.analytics.logEvent("abrir_documento", bundle)
    }
}
