/*
 * Shows the FirmarOnline settings screen: associating or disassociating the device, a switch that
 * activates signing from the app, a "more info" link, and the stored device URL.
 * onCreatePreferences inflates the XML and wires the preferences. initAssociateDevice sets the
 * associate title from myPreferences and collects viewModel.associateDeviceFlow, turning Loading,
 * Success and Failure into setLoading calls, navigation or a toast. A scanned QR result arrives in
 * onActivityResult and is parsed and passed to viewModel.associateDevice, which emits those
 * events. Disassociation clears the stored association and rebuilds the screen through updateUI.
 */
package com.symedor.signply.presentation.settings

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference

import com.symedor.signply.R
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.main.MainActivity
import com.symedor.signply.presentation.pending.PendingDocumentViewModel
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signply.repository.settings.SettingsRepository
import com.symedor.signply.util.Utils
import com.symedor.signply.util.WebViewUtil
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.journeyapps.barcodescanner.CaptureActivity

import dagger.hilt.android.AndroidEntryPoint

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.flow.collect

@AndroidEntryPoint(androidx.preference.PreferenceFragmentCompat::class)
class FirmarOnlinePreferenceFragment : Hilt_FirmarOnlinePreferenceFragment() {

    @Inject
    lateinit var myPreferences: MyPreferences

    @Inject
    lateinit var settingsRepository: SettingsRepository

    private val viewModel: PendingDocumentViewModel by viewModels()

    /**
     * Kept so that updateUI can re-inflate the same sub-screen later with
     * setPreferencesFromResource.
     */
    private var rootKey: String? = null

    /**
     * Created once, on first use, so setLoading adds and removes the same instance.
     * requireActivity throws if the fragment is detached at that first access.
     */
    private val loadingPreference by lazy { LoadingPreference(requireActivity()) }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        this.rootKey = rootKey

        addPreferencesFromResource(R.xml.firmaronline_preference_screen)

        initAssociateDevice()
        initMoreInfo()

        // FirmarOnline device verification URL
        val menosUrlPref: Preference? = preferenceScreen.findPreference("menos-url")
        // Shows the parsed device URL. If the key is missing from the XML, the safe call skips
        // this.
        menosUrlPref?.summary = myPreferences.signFromAppDeviceURLParsed
    }

    private fun initMoreInfo() {
        val moreInfo: Preference? =
            preferenceScreen.findPreference("preference-firmaronline-more-info")
        moreInfo?.setOnPreferenceClickListener {

            // Analytics
            settingsRepository.handleSettingsClick("digitaliza cta=API_SaberMas")

            // The fragment part carries the default locale's country, so a Spanish locale gives
            // "pais=ES&cta=API_SaberMas".
            WebViewUtil.openWebView(
                requireContext(),
                "${
                    "https://forms.example/to/FORM_ID#" +
                            "pais=${Locale.getDefault().country}" +
                            "&"
                }cta=API_SaberMas",
                getString(R.string.firmar_online_service),
            )
            true
        }
    }

    private fun associateSimulatorDevice() {
        myPreferences.saveSignFromAppDeviceURL("https://device-server.example")
        myPreferences.saveSignFromAppDeviceAlias("Simulator like m11")
        myPreferences.saveSignFromAppDeviceUUID("00000000-0000-0000-0000-000000000000")
    }

    private fun initAssociateDevice() {
        val associateDevice: Preference? =
            preferenceScreen.findPreference("preference-firmaronline-device-(dis)associate")
        val signFromAppActivatePreference: SwitchPreference? =
            preferenceScreen.findPreference("preference-signature-signfromapp-activate")
        // Returning true lets the switch store its new value. The navigation is posted 100 ms
        // later, so it runs after this listener returns, and MainActivity then picks the fragment
        // to show.
        signFromAppActivatePreference?.setOnPreferenceChangeListener { _, _ ->
            Handler(Looper.getMainLooper()).postDelayed({
                (activity as? MainActivity)?.navigateToSuitableFragment()
            }, 100)
            true
        }
        // The same preference serves both directions. With no association it opens the market
        // listing through Utils, otherwise it asks for confirmation before disassociating.
        associateDevice?.setOnPreferenceClickListener {
            if (!myPreferences.isDeviceAssociatedWithSignFromApp) {
                Utils.openFirmarOnlineSFAOnMarket(activity)
            } else {
                showDialogDiassociateDevice()
            }
            true
        }

        // The title is set only here. updateUI calls this method again after disassociation, so
        // the title follows the new state.
        if (myPreferences.isDeviceAssociatedWithSignFromApp) {
            associateDevice?.title = getString(R.string.disassociate_device)
        } else {
            associateDevice?.title = getString(R.string.associate_device)
        }

        // launchWhenStarted suspends collection while the fragment is below STARTED, so events are
        // handled only while the screen is visible.
        lifecycleScope.launchWhenStarted {
            viewModel.associateDeviceFlow.collect {
                when (it) {
                    is PendingDocumentViewModel.AssociateDeviceEvent.Success -> {
                        // The loading row is removed first, then MainActivity is asked 200 ms
                        // later to show the fragment that fits the new association.
                        setLoading(false)
                        Handler(Looper.getMainLooper()).postDelayed({
                            (activity as? MainActivity)?.navigateToSuitableFragment()
                        }, 200)
                    }

                    is PendingDocumentViewModel.AssociateDeviceEvent.Failure -> {
                        setLoading(false)
                        // The activity can be null if the fragment has been detached, and in that
                        // case the error toast is skipped.
                        val currentActivity = activity
                        if (currentActivity != null) {
                            showToast(
                                currentActivity,
                                it.errorText,
                                Toast.LENGTH_LONG
                            )
                        }
                    }

                    is PendingDocumentViewModel.AssociateDeviceEvent.Loading -> {
                        setLoading(true)
                    }
                    is PendingDocumentViewModel.AssociateDeviceEvent.Empty -> {}
                }
            }
        }
    }

    private fun launchQRScanner() {
        val integrator = IntentIntegrator.forSupportFragment(this).apply {
            captureActivity = CaptureActivity::class.java
            setOrientationLocked(false)
            setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            setPrompt(getString(R.string.scanning_qr_code))
        }
        integrator.initiateScan()
    }

    private fun showDialogDiassociateDevice() {
        AlertDialog.Builder(requireContext())
            .setIcon(R.drawable.ic_baseline_phone_android_24)
            .setTitle(getString(R.string.dissasociate_device_title))
            .setMessage(getString(R.string.disassociate_device_message))
            .setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            .setPositiveButton(getString(R.string.dissasociate)) { _, _ ->
                val deviceUID = myPreferences.signFromAppDeviceUUID
                // The UUID and URL are read before disassociateDeviceSignFromApp runs, so the
                // removal request uses the values stored for the current association.
                val serverURL = myPreferences.signFromAppDeviceURL
                viewModel.removePendingDocuments(serverURL, deviceUID)
                myPreferences.disassociateDeviceSignFromApp()
                Handler(Looper.getMainLooper()).postDelayed({
                    (activity as? MainActivity)?.navigateToSuitableFragment()
                }, 100)
                // Rebuilds the screen so the associate title and listeners match the disassociated
                // state.
                updateUI()
            }
            .show()
    }

    /**
     * Called from the flow collector. While loading, the associate preference is disabled so it
     * can't be tapped again, and the shared loading row is shown in the associated-device
     * category. Missing keys are skipped by the safe calls.
     */
    fun setLoading(loading: Boolean) {

        val associateDevice: Preference? =
            findPreference("preference-firmaronline-device-(dis)associate")
        associateDevice?.isEnabled = !loading

        val category: PreferenceCategory? =
            findPreference("preference-firmaronline-device-associated")

        if (loading) {
            category?.addPreference(loadingPreference)
        } else {
            category?.removePreference(loadingPreference)
        }
    }

    /**
     * parseActivityResult returns null for results that IntentIntegrator did not start, so those
     * fall through with no action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result: IntentResult? =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        result?.let {
            val encryptedQR = it.contents

            // Null or empty scan contents are ignored without a toast.
            if (!encryptedQR.isNullOrEmpty()) {
                // A null result means the QR could not be parsed and leads to the scanner_error
                // toast. Otherwise associateDevice starts, and its progress comes back through
                // associateDeviceFlow.
                val deviceQRCodeParams = viewModel.parseEncryptedQRCode(encryptedQR)

                deviceQRCodeParams?.let { params ->
                    viewModel.associateDevice(params)
                } ?: kotlin.run {
                    showToast(requireActivity(), getString(R.string.scanner_error), Toast.LENGTH_LONG)
                }
            }
        }
    }

    /**
     * After 100 ms the whole preference screen is replaced by a fresh inflation under the stored
     * rootKey. The new preference objects carry none of the earlier listeners or titles, so
     * initAssociateDevice runs again.
     */
    private fun updateUI() {
        Handler(Looper.getMainLooper()).postDelayed({
            setPreferencesFromResource(R.xml.firmaronline_preference_screen, rootKey)
            initAssociateDevice()
        }, 100)
    }
}
