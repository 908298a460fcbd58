/*
 * Builds the app information screen. Its summaries show the version name, the version code and two
 * face-to-face signature counters read from MyPreferences. For customized external-client
 * installs, the custom title entry shows the custom title and every fifth tap opens the custom app
 * settings; otherwise that entry is hidden. Every fifth tap on the version-code entry decodes the
 * stored Base64 license certificate and shows its expiry date in a toast. The web entry starts
 * WebViewActivity with url and title extras.
 */
package com.symedor.signply.presentation.settings

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Base64
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.webview.WebViewActivity
import dagger.hilt.android.AndroidEntryPoint
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.inject.Inject

@AndroidEntryPoint(androidx.preference.PreferenceFragmentCompat::class)
class InfoPreferenceFragment : Hilt_InfoPreferenceFragment() {

    /**
     * Supplies the customization flag, the custom title, the Base64 license and the signature
     * counters. Hilt injects it before onCreatePreferences runs.
     */
    @Inject
    lateinit var myPreferences: MyPreferences


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.info_preferences_screen)

        val prefCustomAppTitle =
            preferenceScreen.findPreference<Preference>("preference-signply-custom-app-title")

        if (myPreferences.isAppCustomizedAndExternalClient) {
            prefCustomAppTitle?.summary = myPreferences.getCustomAppTitle()
           // The click lambda captures this counter, so it lives only as long as this listener and
           // restarts at zero each time the screen is rebuilt. For example, taps 1 to 4 do
           // nothing, tap 5 navigates, and tap 10 navigates again.
           var numberOfClicksInCustomAppTitle = 0
            prefCustomAppTitle?.setOnPreferenceClickListener {

                // Every fifth click opens the custom app settings
                numberOfClicksInCustomAppTitle++
                if(numberOfClicksInCustomAppTitle % 5 == 0){
                    val action = InfoPreferenceFragmentDirections.actionInfoPreferenceFragmentToCustomAppPreferenceFragment()
                    findNavController().navigate(action)
                }
                true
            }
        } else {
            prefCustomAppTitle?.isVisible = false
        }

        // If the package lookup fails, getSIGNplyVersion returns null and the entry is left
        // without a summary.
        preferenceScreen.findPreference<Preference>("preference-signply-version-key")
            ?.let { version ->
                version.summary = getSIGNplyVersion()
            }

        preferenceScreen.findPreference<Preference>("preference-signply-code-key")
            ?.let { preference ->
                preference.summary = getSIGNplyCode().toString()
            }

        var numberOfClicksInVersion = 0
        // The same key is looked up a second time, this time to attach the tap listener. This
        // counter is separate from the custom-title counter.
        preferenceScreen.findPreference<Preference>("preference-signply-code-key")
            ?.let { preference ->
                preference.setOnPreferenceClickListener {
                    // Every fifth click shows the license expiration date
                    numberOfClicksInVersion ++
                    if(numberOfClicksInVersion % 5 == 0){
                        // A null result means no license is stored or it failed to parse. In that
                        // case no toast appears and the fifth tap does nothing visible.
                        obtainLicenseExpiration()?.let { message ->
                            Toast.makeText(
                                requireContext(),
                                message,
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                    }
                    true
                }
        }

        preferenceScreen.findPreference<Preference>("preference-signply-web-key")?.let { web ->
            web.setOnPreferenceClickListener {
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                // These two extras are the only inputs this screen passes to WebViewActivity.
                intent.putExtra("url", "https://docsign.example/signply")
                intent.putExtra("title", getString(R.string.signply_web))
                startActivity(intent)
                true
            }
        }

        preferenceScreen.findPreference<Preference>("face-to-face-acum-signatures-this-month")
            ?.let { prefAcumSignaturesThisMonth ->
                prefAcumSignaturesThisMonth.summary =
                    myPreferences.getFaceToFaceAcumSignaturesThisMonth().toString()
            }


        preferenceScreen.findPreference<Preference>("face-to-face-acum-signatures")
            ?.let { prefAcumSignatures ->
                prefAcumSignatures.summary = myPreferences.getFaceToFaceAcumSignatures().toString()
            }



    }



    /**
     * Decodes myPreferences.licenseB64 from Base64, parses the bytes as an X.509 certificate and
     * formats its notAfter date in the device's long date format. Returns null when no license is
     * stored or when any step throws; the exception is caught and printed.
     */
    private fun obtainLicenseExpiration(): String? {

        try {
            // The return inside let exits the whole function. A null licenseB64 skips the block
            // and falls through to return null.
            myPreferences.licenseB64?.let { b64 ->
                val certificate = Base64.decode(b64, Base64.DEFAULT)

                val certificateCF = CertificateFactory.getInstance("X509")

                // generateCertificate throws CertificateException on bytes that are not a
                // certificate, and the cast throws if another certificate type comes back. Both
                // end up in the catch below.
                val x509Certificate =
                    certificateCF.generateCertificate(ByteArrayInputStream(certificate)) as X509Certificate

                val value = DateFormat.getLongDateFormat(context)

                return "License expiration: " + value.format(x509Certificate.notAfter)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null


    }


    /**
     * Reads versionName from the PackageManager entry for this app's own package. A
     * NameNotFoundException yields null instead of crashing the screen.
     */
    private fun getSIGNplyVersion(): String? {
        return try {
            requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
                .versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    private fun getSIGNplyCode(): Long? {
        return try {
            val packageInfo = requireContext().packageManager.getPackageInfo(
                requireContext().packageName, 0
            )
            // longVersionCode exists only from API 28 (P). Older devices get the int versionCode
            // widened to Long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
            else packageInfo.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

}
