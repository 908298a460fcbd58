/*
 * Builds the help settings screen from an XML preference resource and wires its entries by string
 * key. The privacy and FAQ entries open web pages through WebViewUtil. The about-us entry is
 * hidden. The info entry navigates to the info screen through the generated directions. The
 * suggestion entry opens a form and is visible only under a Spanish default locale. Each lookup is
 * null-safe, so a key missing from the XML leaves that entry unwired instead of crashing.
 */
package com.symedor.signply.presentation.settings

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.symedor.signply.R
import com.symedor.signply.repository.settings.SettingsRepository
import com.symedor.signply.util.WebViewUtil
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint(androidx.preference.PreferenceFragmentCompat::class)
class HelpPreferenceFragment : Hilt_HelpPreferenceFragment() {

    /**
     * Injected by Hilt when the fragment attaches, so it is ready before onCreatePreferences. Here
     * it only receives the "info" and "suggestion" labels.
     */
    @Inject
    lateinit var settingsRepository: SettingsRepository

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The resource must be inflated first, or every findPreference below returns null and
        // nothing gets wired.
        addPreferencesFromResource(R.xml.help_preference_screen)

        preferenceScreen.findPreference<Preference>("preference-signply-privacy-policy")?.let { privacy ->
            privacy.setOnPreferenceClickListener {
                WebViewUtil.openWebView(
                        requireContext(),
                        "https://docsign.example/politica-de-privacidad/?utm_source=App&utm_medium=SIGNply_AndroidApp",
                        getString(R.string.privacy_policy)
                )
                // Returning true marks the click as handled, so no default preference handling
                // runs after the web view opens.
                true
            }
        }

        preferenceScreen.findPreference<Preference>("preference-signply-faq")?.let { faq ->
            faq.setOnPreferenceClickListener {
                WebViewUtil.openWebView(requireContext(),
                        "https://docsign.example/signply/preguntas-frecuentes/?utm_source=App&utm_medium=SIGNply_AndroidApp",
                        getString(R.string.frequent_questions)
                        )
                true
            }
        }

        // The entry stays in the XML but is always hidden here, so it keeps its place in the
        // hierarchy.
        preferenceScreen.findPreference<Preference>("preference-signply-about-us")?.let { aboutUs->
            aboutUs.isVisible = false
        }

        initPreferenceInfo()
        initPreferenceSuggestion()
    }

    private fun initPreferenceInfo() {
        settingsRepository.handleSettingsClick("info")
        preferenceScreen.findPreference<Preference>("preference-info")?.let { preference ->
            preference.setOnPreferenceClickListener {
                // The generated action carries no arguments, so the info screen reads everything
                // it needs on its own.
                val action = HelpPreferenceFragmentDirections.actionHelpPreferenceFragmentToInfoPreferenceFragment()
                findNavController().navigate(action)
                return@setOnPreferenceClickListener true
            }
        }
    }

    private fun initPreferenceSuggestion() {
        settingsRepository.handleSettingsClick("suggestion")

        // Locale.getDefault() is read once here, so a language change only shows up when the
        // screen is rebuilt.
        preferenceScreen.findPreference<Preference>("preference-suggestion")?.let { preference ->
            preference.setOnPreferenceClickListener {
                WebViewUtil.openWebView(requireContext(), "https://forms.docsign.example/to/KVzed2P4", "¡Ayúdanos a mejorar!")
                true
            }
            // The suggestion form is only offered in Spanish
            preference.isVisible = Locale.getDefault().language == "es"
        }
    }
}
