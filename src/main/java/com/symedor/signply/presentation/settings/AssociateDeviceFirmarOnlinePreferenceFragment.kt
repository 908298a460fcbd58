/*
 * Shows the preference screen for linking this device to the online signing service and turns the
 * view model's linking events into screen state. The associate action opens the store listing, and
 * the more-info action records the click and opens a web form. A scanned QR result is decrypted
 * and passed to the view model's associate call. A collector started in onCreatePreferences maps
 * the resulting Loading, Failure and Success events to a disabled entry with a loading row, a
 * toast, or navigation after a short delay.
 */
package com.symedor.signply.presentation.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signply.presentation.pending.PendingDocumentViewModel
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signply.repository.settings.SettingsRepository
import com.symedor.signply.util.Utils
import com.symedor.signply.util.WebViewUtil
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureActivity
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.collect

@AndroidEntryPoint(androidx.preference.PreferenceFragmentCompat::class)
class AssociateDeviceFirmarOnlinePreferenceFragment : Hilt_AssociateDeviceFirmarOnlinePreferenceFragment() {

    @Inject
    lateinit var myPreferences: MyPreferences

    @Inject
    lateinit var settingsRepository: SettingsRepository

    private val viewModel: PendingDocumentViewModel by viewModels()

    /**
     * Lazy, so requireActivity runs only once the fragment is attached; one instance is kept so
     * that setLoading removes the same row it added.
     */
    private val loadingPreference by lazy { LoadingPreference(requireActivity()) }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(
            R.xml.firmaronline_associate_device_preference_screen, rootKey
        )
        // Started before the listeners so events are never missed; collection pauses while the
        // fragment is below STARTED.
        initAssociateDevice()

        // Both listeners look up the same key; if the preference is absent, the safe call skips
        // the setup silently.
        findPreference<FirmarOnlineAssociateDeviceScreen>("firmaronline-associate-device-preference")?.setOnAssociateDeviceClickListener {
            Utils.openFirmarOnlineSFAOnMarket(activity)
        }
        findPreference<FirmarOnlineAssociateDeviceScreen>("firmaronline-associate-device-preference")?.setOnMoreInfoClickListener {
            settingsRepository.handleSettingsClick("digitaliza cta=API_SaberMas")
            // The fragment carries the default locale's country code, for example
            // "#pais=ES&cta=API_SaberMas" for a Spanish locale.
            WebViewUtil.openWebView(
                requireContext(),
                "https://survey.example/to/form" + "#pais=${Locale.getDefault().country}&cta=API_SaberMas",
                getString(R.string.firmar_online_service)
            )
        }
    }

    private fun initAssociateDevice() {
        lifecycleScope.launchWhenStarted {
            viewModel.associateDeviceFlow.collect { event ->
                when (event) {
                    is PendingDocumentViewModel.AssociateDeviceEvent.Failure -> {
                        setLoading(false)
                        activity?.let {
                            showToast(it, event.errorText, Toast.LENGTH_LONG)
                        }
                    }
                    // Empty is the idle state and needs no UI change.
                    PendingDocumentViewModel.AssociateDeviceEvent.Empty -> {}
                    PendingDocumentViewModel.AssociateDeviceEvent.Loading -> setLoading(true)
                    PendingDocumentViewModel.AssociateDeviceEvent.Success -> {
                        setLoading(false)
                        // Navigation waits 200 ms on the main thread; if the fragment has detached
                        // by then, activity is null and nothing happens.
                        Handler(Looper.getMainLooper()).postDelayed({
                            (activity as? MainActivity)?.navigateToSuitableFragment()
                        }, 200)
                    }
                }
            }
        }
    }

    fun setLoading(value: Boolean) {
        // Disabling the entry while loading blocks repeated association taps.
        findPreference<Preference>("firmaronline-associate-device-preference")?.isEnabled = !value

        val screen =
            findPreference<PreferenceScreen>("firmaronline-associate-device-preference-screen")
        if (value) screen?.addPreference(loadingPreference)
        else screen?.removePreference(loadingPreference)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns null for request codes the scanner did not start, so unrelated results fall
        // through.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        result?.let {
            // A cancelled scan has null contents and shows no toast.
            if (!result.contents.isNullOrEmpty()) {
                // Null means the code could not be decrypted or parsed, which leads to the scanner
                // error toast.
                val qrData = viewModel.parseEncryptedQRCode(result.contents)
                if (qrData != null) {
                    viewModel.associateDevice(qrData)
                    // Returning here skips the error toast on a valid code.
                    return
                }
                showToast(
                    requireActivity(), getString(R.string.scanner_error), Toast.LENGTH_LONG
                )
            }
        }
    }

    private fun launchQRScanner() {
        val scanner = IntentIntegrator.forSupportFragment(this)
        scanner.setCaptureActivity(CaptureActivity::class.java)
        scanner.setOrientationLocked(false)
        // Only QR codes are accepted, and the capture screen may rotate.
        scanner.setDesiredBarcodeFormats("QR_CODE")
        scanner.setPrompt(getString(R.string.scanning_qr_code))
        scanner.initiateScan()
    }
}
