/*
 * Builds the face-to-face signing settings from XML and attaches the behaviour that plain
 * preferences cannot express. That covers hiding categories for a customized external client, a
 * notice when timestamping is switched on, system certificate selection through KeyChain, and a
 * subscription gate on signing all pages. The fragment is itself the KeyChainAliasCallback, so
 * choosing a certificate starts in a click listener and finishes in alias(). alias() saves the
 * chosen alias to MyPreferences and refreshes the row's summary on the main thread.
 */
package com.symedor.signply.presentation.settings

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.security.KeyChain
import android.security.KeyChainAliasCallback
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.billing.BillingFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(PreferenceFragmentCompat::class)
class FaceToFacePreferenceFragment : Hilt_FaceToFacePreferenceFragment(), KeyChainAliasCallback {

    @Inject
    lateinit var myPreferences: MyPreferences

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.face_to_face_preference_screen)

        // If the app is customized and an external client is selected,
        // hide certain preferences related to the user signature.
        val signatureInfoPreferenceCategory =
            preferenceScreen.findPreference<PreferenceCategory?>("signature-info")
        val signatureTimestampPreferenceCategory =
            preferenceScreen.findPreference<PreferenceCategory?>("signature-timestamp")
        val signatureCustomTextPreferenceCategory =
            preferenceScreen.findPreference<PreferenceCategory?>("signature-custom-text")

        val appCustomized = myPreferences.isAppCustomizedAndExternalClient

        if (appCustomized) {
            signatureInfoPreferenceCategory?.isVisible = false

            signatureTimestampPreferenceCategory?.isVisible = false

            signatureCustomTextPreferenceCategory?.isVisible = false
        }

        val signatureTspActivatePreference =
            preferenceScreen.findPreference<SwitchPreference?>("signature-tsp-activate")

        // Returning true marks the click as handled. The toast appears only when the stored
        // tspActivate flag reads true at click time.
        signatureTspActivatePreference?.setOnPreferenceClickListener {
            //if the signatureTspActivatePreference was recently enabled by user, display an explanation to the user 
            var tspActivate = myPreferences.tspActivate

            if (tspActivate) {

                Toast.makeText(
                    requireContext(),
                    getString(R.string.tsp_need_internet),
                    Toast.LENGTH_LONG
                ).show()
            }

            true
        }

        val preferenceAliasSelectedUserCertificate =
            preferenceScreen.findPreference<Preference?>("alias-selected-user-certificate")

        preferenceAliasSelectedUserCertificate?.setOnPreferenceClickListener {
            // Only RSA keys are offered. The null issuers, null host, port -1 and null preselected
            // alias leave the chooser unfiltered beyond key type. Returning false leaves the click
            // unconsumed.
            val roKeyTypes = arrayOf("RSA")

            KeyChain.choosePrivateKeyAlias(
                requireActivity(),
                this@FaceToFacePreferenceFragment, roKeyTypes, null, null, -1, null
            )
            false
        }

        // The summary starts from the saved alias and is updated by alias() after a new choice.
        preferenceAliasSelectedUserCertificate?.summary = myPreferences.getAliasSelectedUserCertificate()

        val signatureCustomCertificatePreference =
            preferenceScreen.findPreference<PreferenceCategory?>("signature-custom-certificate")

        // The custom certificate category is shown only on API level 23 and above.
        signatureCustomCertificatePreference?.isVisible = Build.VERSION.SDK_INT >= 23

        val signatureAllPagesPreference = preferenceScreen.findPreference<SwitchPreference?>("signature-all-pages")

        // Switching off is always accepted. Switching on is accepted only for a subscribed user or
        // one subscribed with a code. Otherwise a toast and the billing dialog appear, and
        // returning false keeps the old value, so the switch stays off.
        signatureAllPagesPreference?.setOnPreferenceChangeListener { _, newValue ->
            if (newValue == false) {
                return@setOnPreferenceChangeListener true
            }

            val isBusinessUser = myPreferences.isUserSubscribed || myPreferences.isUserSubscribedWithCode

            if (!isBusinessUser) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.feature_included_in_business),
                    Toast.LENGTH_LONG
                ).show()
                val billingFragment = BillingFragment()
                billingFragment.show(requireActivity().supportFragmentManager, "billing_dialog")
                return@setOnPreferenceChangeListener false
            }
            true
        }
    }

    /**
     * KeyChain may call this off the main thread, so every toast and summary update is posted to
     * the main looper. A null alias means nothing was chosen. The chain and key lookups block and
     * throw if the alias cannot be read; in that case the alias is not saved and the catch shows a
     * load-failure toast.
     */
    override fun alias(certificateAlias: String?) {
        try {
            if (certificateAlias == null) {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.no_found_user_certificate),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }

            val chain = KeyChain.getCertificateChain(requireActivity(), certificateAlias)
            val privateKey = KeyChain.getPrivateKey(requireActivity(), certificateAlias)

            //save alias
            myPreferences.saveAliasSelectedUserCertificate(certificateAlias)

            Handler(Looper.getMainLooper()).post {
                val preferenceAliasSelectedUserCertificate =
                    preferenceScreen.findPreference<Preference?>("alias-selected-user-certificate")

                preferenceAliasSelectedUserCertificate?.summary = certificateAlias
            }
        } catch (e: Exception) {
            e.printStackTrace()

            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    requireContext(),
                    R.string.could_not_load_certificate,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

}
