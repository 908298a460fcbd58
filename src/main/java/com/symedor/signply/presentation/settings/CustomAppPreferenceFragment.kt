/*
 * Fills a settings screen inflated from the custom app preferences XML with read-only text. Each
 * known key is looked up and, when it is present, its summary is set from the matching value held
 * by the injected MyPreferences. Nothing here writes preferences or listens for changes, so the
 * summaries show the values as they were when the screen was built. Secrets are masked, long
 * encoded blobs are shortened, and all lookups share one try block.
 */
package com.symedor.signply.presentation.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.util.toInt
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(PreferenceFragmentCompat::class)
class CustomAppPreferenceFragment : Hilt_CustomAppPreferenceFragment() {

    /**
     * Hilt injects this field in onAttach, before onCreate calls onCreatePreferences, which reads
     * it.
     */
    @Inject
    lateinit var myPreferences: MyPreferences

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // addPreferencesFromResource ignores rootKey and appends the whole XML hierarchy to the
        // fragment's screen, creating that screen if needed.
        addPreferencesFromResource(R.xml.custom_app_preferences_screen)

        // One try covers every assignment below. The first exception stops the remaining summaries
        // from being set and prints its stack trace, and the screen still shows with whatever was
        // set up to that point.
        try {
            // findPreference returns null for a key that is absent from the XML, and the safe call
            // then skips that assignment.
            preferenceScreen.findPreference<Preference?>("custom-app-title")?.summary =
                myPreferences.getCustomAppTitle()

            // Boolean flags pass through the util toInt extension, and the summary shows that
            // number as text.
            preferenceScreen.findPreference<Preference?>("signature-auto-open")?.summary =
                myPreferences.signatureAutoOpen.toInt().toString()

            preferenceScreen.findPreference<Preference?>("signature-view-last-page")?.summary =
                myPreferences.signatureViewLastPage.toInt().toString()

            preferenceScreen.findPreference<Preference?>("signature-widget-type")?.summary =
                myPreferences.widgetType.name

            preferenceScreen.findPreference<Preference?>("signature-widget-ratio")?.summary =
                myPreferences.widgetRatio.toString()

            preferenceScreen.findPreference<Preference?>("signature-widget-field-fieldname")?.summary =
                myPreferences.widgetFieldName

            preferenceScreen.findPreference<Preference?>("signature-widget-fixed-page")?.summary =
                myPreferences.widgetFixedPage.toString()

            preferenceScreen.findPreference<Preference?>("signature-widget-fixed-x")?.summary =
                myPreferences.widgetFixedX.toString()

            preferenceScreen.findPreference<Preference?>("signature-widget-fixed-y")?.summary =
                myPreferences.widgetFixedY.toString()

            preferenceScreen.findPreference<Preference?>("signature-widget-float-text")?.summary =
                myPreferences.widgetFloatText

            preferenceScreen.findPreference<Preference?>("signature-widget-gap-x")?.summary =
                myPreferences.widgetFloatGapX.toString()

            preferenceScreen.findPreference<Preference?>("signature-widget-gap-y")?.summary =
                myPreferences.widgetFloatGapY.toString()

            preferenceScreen.findPreference<Preference?>("signature-widget-width")?.summary =
                myPreferences.widgetWidth.toString()

            preferenceScreen.findPreference<Preference?>("signature-widget-height")?.summary =
                myPreferences.widgetHeight.toString()

            preferenceScreen.findPreference<Preference?>("signature-tsp-activate")?.summary =
                myPreferences.tspActivate.toInt().toString()

            preferenceScreen.findPreference<Preference?>("signature-tsp-url")?.summary =
                myPreferences.tspUrl

            preferenceScreen.findPreference<Preference?>("signature-tsp-user")?.summary =
                myPreferences.tspUser

            // The password is never shown: the summary has one asterisk per stored character, so a
            // stored "abcd" shows "****" and a null value shows an empty summary.
            preferenceScreen.findPreference<Preference?>("signature-tsp-password-b64")?.summary =
                "*".repeat(myPreferences.tspPasswordB64?.length ?: 0)

            preferenceScreen.findPreference<Preference?>("signature-location")?.summary =
                myPreferences.signatureLocation

            preferenceScreen.findPreference<Preference?>("signature-reason")?.summary =
                myPreferences.signatureReason

            preferenceScreen.findPreference<Preference?>("signature-contact")?.summary =
                myPreferences.signatureContact

            preferenceScreen.findPreference<Preference?>("license-b64")?.summary =
                myPreferences.licenseB64?.substring(0, 50) + "..."

            // Null becomes an empty string. Text longer than 50 characters keeps its first 50 plus
            // "...", so an 80-character value shows 53 characters, while one of exactly 50 is
            // shown whole.
            preferenceScreen.findPreference<Preference?>("signature-widget-custom-text-b64")?.summary =
                (myPreferences.widgetCustomTextB64 ?: "").let { if (it.length > 50) "${it.substring(0, 50)}..." else it }

            preferenceScreen.findPreference<Preference?>("signature-cert-p12-b64")?.summary =
                (myPreferences.certP12B64 ?: "").let { if (it.length > 50) "${it.substring(0, 50)}..." else it }

            preferenceScreen.findPreference<Preference?>("signature-cert-password-b64")?.summary =
                "*".repeat(myPreferences.certPasswordB64?.length ?: 0)

            preferenceScreen.findPreference<Preference?>("signature-enc-key-b64")?.summary =
                (myPreferences.encKeyB64 ?: "").let { if (it.length > 50) "${it.substring(0, 50)}..." else it }

            // Null paths and rename expressions are shown as empty text.
            preferenceScreen.findPreference<Preference?>("document-signed-save-path")?.summary =
                (myPreferences.signedDocumentRelativePath ?: "")

            preferenceScreen.findPreference<Preference?>("document-signed-save-rename-name")?.summary =
                (myPreferences.signedDocumentRenameExpression ?: "")

            preferenceScreen.findPreference<Preference?>("document-signed-save-rename-date-format")?.summary =
                myPreferences.documentSignedSaveRenameDateFormat ?: ""

            preferenceScreen.findPreference<Preference?>("list-activate")?.summary =
                myPreferences.customDocumentsFolderActivate.toInt().toString()

            preferenceScreen.findPreference<Preference?>("list-signed-documents-path")?.summary =
                myPreferences.customSignedDocumentsRelativeFolderPath

            preferenceScreen.findPreference<Preference?>("list-pending-documents-path")?.summary =
                myPreferences.customPendingDocumentsRelativeFolderPath

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
