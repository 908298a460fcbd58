/*
 * Builds the top-level settings screen from an XML preference resource and wires each entry to one
 * action: navigating to a sub-screen through MainSettingsFragmentDirections, opening a web view,
 * showing the billing dialog, opening a share chooser or opening the store page. Hilt injects
 * MyPreferences and SettingsRepository before onCreatePreferences runs. Labels are reported to
 * SettingsRepository.handleSettingsClick, some on click and some while the screen is built. The
 * PRO, PSC and rate-us entries have their visibility decided once, at build time, from stored
 * preferences, authorization state and install age.
 */
package com.symedor.signply.presentation.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.billing.BillingFragment
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signply.repository.settings.SettingsRepository
import com.symedor.signply.repository.user.AuthStateManager
import com.symedor.signply.util.WebViewUtil
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@AndroidEntryPoint(androidx.preference.PreferenceFragmentCompat::class)
class MainSettingsFragment : Hilt_MainSettingsFragment() {

    @Inject
    lateinit var myPreferences: MyPreferences

    @Inject
    lateinit var settingsRepository: SettingsRepository

    /**
     * Runs on every resume, not only on creation, so the up arrow is set again whenever this
     * screen returns to the foreground. It does nothing if the host is not an AppCompatActivity or
     * has no support action bar.
     */
    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must be loaded before any findPreference call below. A key missing from it makes
        // findPreference return null, and the ?. calls then skip that entry silently.
        addPreferencesFromResource(R.xml.general_settings_preference_screen)

        // Track screen opened
        settingsRepository.handleSettingsClick("ajustes")

        preferenceScreen.findPreference<Preference>("preference-signply-share-key")?.setOnPreferenceClickListener {
            // Track invite friends click
            settingsRepository.handleSettingsClick("invitar a amigos")
            shareSIGNplyApp()
            // Returning true tells the preference framework that the click was handled.
            true
        }

        initPreferenceFaceToFace()
        initPreferenceDigitizeBusiness()
        initPreferenceContactUs()
        initPreferencePSC()
        initPreferenceHelp()
        initPreferenceRateUs()
        initPreferencePRO()
    }

    private fun initPreferencePRO() {
        val preferencePRO =
                preferenceScreen.findPreference<Preference>("preference-signply-pro")
        // The PRO entry is hidden whenever shouldDisplayPendingDocuments returns true. The
        // listener is attached either way.
        preferencePRO?.isVisible = !myPreferences.shouldDisplayPendingDocuments()
        preferencePRO?.setOnPreferenceClickListener {
            val billingDialog = BillingFragment()
            // Shown as a dialog on the activity's fragment manager under the tag "billing_dialog",
            // not through the navigation graph.
            billingDialog.show(requireActivity().supportFragmentManager, "billing_dialog")
            true
        }
    }

    private fun initPreferenceContactUs() {
        preferenceScreen.findPreference<Preference>("preference-signply-contact-us")
                ?.setOnPreferenceClickListener {
                    // Track contact us click
                    settingsRepository.handleSettingsClick("digitaliza " + "cta=contactanos")

                    // Built on each click from the default locale's country code, so a device with
                    // an "es_ES" locale sends "ES". A locale with no country leaves the value
                    // empty.
                    val digitizeURL =
                            "https://contact-form.example/to/contact-form#pais=${
                                Locale.getDefault().country
                            }&cta=contactanos"

                    WebViewUtil.openWebView(
                            requireContext(), digitizeURL, getString(R.string.contact_us)
                    )
                    true
                }
    }

    private fun initPreferenceFaceToFace() {
        preferenceScreen.findPreference<Preference>("preference-face-to-face")
                ?.setOnPreferenceClickListener {
                    // Track face to face click
                    settingsRepository.handleSettingsClick("tu firma")

                    // The action id must exist on the current navigation destination, otherwise
                    // NavController.navigate throws.
                    findNavController().navigate(
                            MainSettingsFragmentDirections.actionMainSettingsFragmentToFaceToFacePreferenceFragment()
                    )
                    true
                }
    }

    private fun initPreferenceDigitizeBusiness() {
        preferenceScreen.findPreference<Preference>("preference-digitize-business")
                ?.setOnPreferenceClickListener {
                    // Track digitize business click
                    settingsRepository.handleSettingsClick("digitaliza")

                    findNavController().navigate(
                            MainSettingsFragmentDirections.actionMainSettingsFragmentToDigitizeBusinessPreferenceFragment()
                    )
                    true
                }
    }

    private fun initPreferencePSC() {
        val preferencePSC =
                preferenceScreen.findPreference<Preference>("preference-psc-documentset")
        preferencePSC?.setOnPreferenceClickListener {
            findNavController().navigate(
                    MainSettingsFragmentDirections.actionMainSettingsFragmentToPSCPreferenceFragment()
            )
            true
        }
        // Checked only once, when the screen is built. The PSC entry shows only if the
        // AuthStateManager instance reports an authorized state at that moment, so a later change
        // is not reflected until the screen is rebuilt.
        preferencePSC?.isVisible = AuthStateManager.getInstance(requireContext()).current.isAuthorized
    }

    private fun initPreferenceHelp() {
        // Track help
        settingsRepository.handleSettingsClick("ayuda")

        preferenceScreen.findPreference<Preference>("preference-help")?.setOnPreferenceClickListener {
            findNavController().navigate(
                    MainSettingsFragmentDirections.actionMainSettingsFragmentToHelpPreferenceFragment()
            )
            true
        }
    }

    private fun initPreferenceRateUs() {
        // Track rate us
        settingsRepository.handleSettingsClick("valóranos")

        val rateUsPreference =
                preferenceScreen.findPreference<Preference>("preference-signply-rate-us-key")

        val signaturesWithSCNPerDevice = myPreferences.getFaceToFaceAcumSignatures()

        // Check if the app was installed at least 30 days ago
        val daysSinceInstallation = getDaysSinceInstall()

        // Requires at least 10 signatures and at least 30 whole days. For example, 10 signatures
        // and 30 days shows the entry, while 9 signatures, or 29.9 days truncated to 29, hides it.
        if (signaturesWithSCNPerDevice > 9 && daysSinceInstallation > 29) {
            rateUsPreference?.isVisible = true
            rateUsPreference?.setOnPreferenceClickListener {
                openSIGNplyMarket()
                true
            }
        } else {
            rateUsPreference?.isVisible = false
        }
    }

    /**
     * Returns whole days since first install, truncated toward zero. It returns 0 if the package
     * lookup fails, which keeps rate-us hidden.
     */
    private fun getDaysSinceInstall(): Int {
        try {
            val packageInfo = requireContext().packageManager.getPackageInfo(
                    requireContext().packageName, PackageManager.GET_PERMISSIONS
            )
            // Measured against the device wall clock, so a clock set before the install time gives
            // a negative day count.
            val millisSinceInstall = Date().time - packageInfo.firstInstallTime
            return TimeUnit.MILLISECONDS.toDays(millisSinceInstall).toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    private fun openSIGNplyMarket() {
        val packageName = requireContext().packageName
        try {
            // The market: scheme is handled by an installed store app. If no app can handle it,
            // the ActivityNotFoundException leads to the https store page instead.
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
                    )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
            )
        }
    }

    /**
     * Opens a plain-text share with a subject and a body taken from string resources.
     */
    private fun shareSIGNplyApp() {
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share_subject))
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_title))

            // createChooser shows the app picker on every share. Any exception thrown while
            // starting it is caught, and the user sees an error toast instead.
            requireContext().startActivity(
                    Intent.createChooser(
                            sendIntent,
                            getString(R.string.app_share_description)
                    )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(requireActivity(), getString(R.string.app_share_error))
        }
    }
}
