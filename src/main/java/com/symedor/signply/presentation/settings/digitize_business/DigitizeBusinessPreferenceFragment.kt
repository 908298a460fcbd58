/*
 * Builds a settings screen from an XML resource and wires three of its entries to actions that
 * depend on the device locale. The connect and automate entries are shown only when the default
 * language is Spanish, while the SDK entry keeps whatever visibility the XML gives it. The two
 * web-form entries first report the click to the settings repository, then open a web view whose
 * URL carries the device country and a cta value. The connect entry instead navigates to one of
 * two screens, chosen by a stored flag.
 */
package com.symedor.signply.presentation.settings.digitize_business

import android.os.Bundle

import androidx.navigation.fragment.findNavController
import androidx.preference.Preference

import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.repository.settings.SettingsRepository
import com.symedor.signply.util.WebViewUtil

import dagger.hilt.android.AndroidEntryPoint

import java.util.Locale

import javax.inject.Inject

@AndroidEntryPoint(androidx.preference.PreferenceFragmentCompat::class)
class DigitizeBusinessPreferenceFragment : Hilt_DigitizeBusinessPreferenceFragment() {

    @Inject
    lateinit var myPreferences: MyPreferences

    @Inject
    lateinit var settingsRepository: SettingsRepository

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.digitize_business_preferences_screen)
        // The language is read once and shared by every listener below, while the country is read
        // again at each click.
        val languageCode = Locale.getDefault().language
        val preferenceConnect =
            preferenceScreen.findPreference<Preference>("preference-connect-with-firmaronline")
        val preferenceSdk = preferenceScreen.findPreference<Preference>("preference-download-sdk")
        val preferenceAutomatize = preferenceScreen.findPreference<Preference>("preference-automatize")
        preferenceConnect?.isVisible = languageCode == "es"
        preferenceAutomatize?.isVisible = languageCode == "es"

        // Chooses the form by language: "es" and "pt" each get their own form, and any other
        // language gets the third. For example, language "fr" with country "CA" gives the fallback
        // form ending in "#pais=CA&cta=SDK".
        preferenceSdk?.setOnPreferenceClickListener {
            var baseUrlSdkForm = if (languageCode == "es") {
                "https://forms.example/to/KhufCBMj#pais="
            } else if (languageCode == "pt") {
                "https://forms.example/to/PcGx4iZg#pais="
            } else {
                "https://forms.example/to/u9dAUmyD#pais="
            }

            // The click is reported before the web view opens, so it is recorded even if opening
            // then throws.
            settingsRepository.handleSettingsClick("digitaliza cta=SDK")
            WebViewUtil.openWebView(
                context = requireContext(),
                url = "$baseUrlSdkForm${Locale.getDefault().country}&cta=SDK",
                title = getString(R.string.download_sdk)
            )
            // Returning true marks the click as handled.
            true
        }

        preferenceConnect?.setOnPreferenceClickListener {
            // If the device is already associated, it goes straight to the FirmarOnline screen;
            // otherwise it goes to the first-steps screen.
            if (myPreferences.isDeviceAssociatedWithSignFromApp) {
                findNavController().navigate(DigitizeBusinessPreferenceFragmentDirections.actionDigitizeBusinessPreferenceFragmentToFirmarOnlinePreferenceFragment())
            } else {
                findNavController().navigate(DigitizeBusinessPreferenceFragmentDirections.actionDigitizeBusinessPreferenceFragmentToFirmarOnlineFirstStepsPreferenceFragment())
            }
            true
        }

        preferenceAutomatize?.setOnPreferenceClickListener {
            settingsRepository.handleSettingsClick("digitaliza cta=Automatizar")
            // Uses the same form as the Spanish SDK link and differs only in the cta value.
            WebViewUtil.openWebView(
                context = requireContext(),
                url = "https://forms.example/to/KhufCBMj#pais=${Locale.getDefault().country}&cta=Automatizar",
                title = "¿Quieres automatizar y no sabes cómo?"
            )
            true
        }
    }
}
