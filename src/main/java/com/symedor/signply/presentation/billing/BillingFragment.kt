/*
 * Shows a full-screen billing dialog where the user can buy the monthly subscription through
 * Google Play Billing, redeem or unredeem a code, open a contact form or manage subscriptions,
 * next to this month's signature count. onViewCreated first registers observers on three
 * view-model LiveData events and then creates and connects the BillingClient. A successful
 * connection hands the client to the view model, whose product event fills in the price and wires
 * the buy button. Purchase results from Play come back through the two listener callbacks and are
 * passed one by one to the view model. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.symedor.signply.presentation.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.symedor.signply.R
import com.symedor.signply.databinding.FragmentBillingBinding
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.utility.hide
import com.symedor.signply.presentation.utility.hideKeyboard
import com.symedor.signply.presentation.utility.show
import com.symedor.signply.presentation.utility.showKeyboard
import com.symedor.signply.presentation.utility.showToast
import com.symedor.signply.state.DataState
import com.symedor.signply.util.WebViewUtil
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject

/**
 * Serves as the listener for both purchase updates and purchase query results, and forwards both
 * to the view model together with the same client.
 */
@AndroidEntryPoint(DialogFragment::class)
class BillingFragment : Hilt_BillingFragment(R.layout.fragment_billing), PurchasesUpdatedListener,
    PurchasesResponseListener {

    private var _binding: FragmentBillingBinding? = null
    /**
     * The !! throws if this is read before onCreateView or after onDestroyView, so views may only
     * be touched while the view exists.
     */
    private val binding get() = _binding!!
    private val viewModel by viewModels<BillingViewModel>()
    /**
     * Set in initBillingClient from onViewCreated, so the buy button, reconnects and purchase
     * callbacks depend on that having run first.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Provides the monthly and total signature counters and the redeemed-code flag, which several
     * handlers read again at click time.
     */
    @Inject
    lateinit var myPreferences: MyPreferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBillingBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        subscribeObservers()
        initBillingClient()
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then, which makes the dialog fill
        // the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun initView() {
        binding.imageButtonClose.setOnClickListener { dismiss() }
        // A subscription Success later replaces the fixed maximum with the unlimited text.
        binding.signaturesThisMonth.setText(myPreferences.getFaceToFaceAcumSignaturesThisMonth().toString())
        binding.signaturesMonthMax.setText("150")
        initRedeemCodeButton()
        initLayoutWarning()
        initContactUs()
        initManageSubscriptionsButton()
    }

    private fun initLayoutWarning() {
        // Missing arguments or a missing key both count as false.
        val formatSignException = arguments?.getBoolean("formatSignException") ?: false

        // The branch order gives the format flag priority over the count. For example, 150 without
        // the flag picks the run-out text, and 120 picks the close-to-running-out text.
        val warningMessage = when {
            formatSignException -> getString(R.string.subscription_needed_to_handle_other_mime_types)
            myPreferences.getFaceToFaceAcumSignaturesThisMonth() >= 150 -> getString(R.string.free_plan_runned_out)
            else -> getString(R.string.free_plan_close_to_running_out)
        }

        binding.textWarningSignaturesMax.setText(warningMessage)
        // The warning is shown once the free plan nears its limit or a subscription is required
        binding.layoutWarningSignaturesMax.visibility = if (myPreferences.getFaceToFaceAcumSignaturesThisMonth() > 100 || formatSignException) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun initContactUs() {
        binding.contactUs.setOnClickListener {
            // The values are read on each click, so the form receives the counters as they are at
            // that moment.
            val acumSignaturesThisMonth = myPreferences.getFaceToFaceAcumSignaturesThisMonth()
            val acumTotalSignatures = myPreferences.getFaceToFaceAcumSignatures()
            val country = Locale.getDefault().country
            val language = Locale.getDefault().language
            // The locale language and country and both counters are passed as fragment parameters
            // of the form URL.
            val url = "https://contact-form.example/to/form#idioma=$language&pais=$country&acumuladas_total=$acumTotalSignatures&acumuladas_mes=$acumSignaturesThisMonth"

            WebViewUtil.openWebView(
                requireContext(), url,
                getString(R.string.contact_us)
            )
        }
    }

    private fun initRedeemCodeButton() {
        binding.redeemCodeButton.setOnClickListener {
            // Once a code is redeemed, the user is offered the option to unredeem it. Otherwise
            // they are prompted to enter one.
            if (myPreferences.isUserSubscribedWithCode) {
                showDialogCode()
            } else {
                showDialogEnterRedeemCode()
            }
        }
    }

    private fun initManageSubscriptionsButton() {
        binding.buttonManageSubscriptions.setOnClickListener {
            // Opens the Play subscriptions page in the in-app web view, with the subscription id
            // and package in the query.
            WebViewUtil.openWebView(
                requireContext(),
                "https://play.google.com/store/account/subscriptions?sku=test_signply_pro&package=com.symedor.signply",
                getString(R.string.manage_subscriptions)
            )
        }
    }

    private fun initBillingClient() {
        // Setting the fragment as listener routes the results of launchBillingFlow into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(requireActivity())
            .setListener(this)
            .enablePendingPurchases()
            .build()

        connectBillingClient()
    }

    fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    viewModel.handleInit(billingClient)
                } else {
                    // The failure path posts to the UI thread before touching views or showing the
                    // toast.
                    activity?.runOnUiThread {
                        binding.progressBar.hide()
                        Toast.makeText(context, getString(R.string.billing_unavailable), Toast.LENGTH_LONG).show()
                        // dismiss throws IllegalStateException if the fragment's state is already
                        // saved. The exception is caught and printed so the callback does not
                        // crash.
                        try {
                            dismiss()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // Each disconnect starts a new connection attempt with a fresh listener.
                connectBillingClient()
            }
        })
    }

    private fun subscribeObservers() {
        viewModel.purchaseSubscriptionEvent.observe(viewLifecycleOwner) { dataState ->
            when (dataState) {
                is DataState.Success<*> -> {
                    // Only a Boolean true counts as subscribed. Any other payload falls to the
                    // not-subscribed branch.
                    if (dataState.data == true) {
                        binding.progressBar.hide()
                        binding.layoutSubscribed.show()
                        binding.layoutPro.hide()
                        binding.signaturesMonthMax.setText(getString(R.string.unlimited))
                        binding.layoutWarningSignaturesMax.visibility = View.GONE
                    } else {
                        // When not subscribed, the warning is shown only from 150 upward. For
                        // example, 149 hides it.
                        binding.layoutWarningSignaturesMax.visibility = if(myPreferences.getFaceToFaceAcumSignaturesThisMonth() >= 150) View.VISIBLE else View.GONE
                        binding.layoutSubscribed.hide()
                    }
                }

                is DataState.Loading -> {
                    binding.progressBar.show()
                }

                else -> {}
            }
        }

        viewModel.getProductsEvent.observe(viewLifecycleOwner) { dataState ->
            when (dataState) {
                is DataState.Loading -> {
                    binding.progressBar.show()
                    binding.layoutPro.hide()
                }

                is DataState.Error -> {
                    binding.progressBar.hide()
                    Toast.makeText(context, dataState.exception.message, Toast.LENGTH_LONG).show()
                }

                is DataState.Success -> {
                    // Only the first SKU is used. A null or empty list leads to the no-products
                    // toast and closes the dialog.
                    val subDetails = dataState.data.skuDetailsList?.firstOrNull()

                    if (subDetails != null) {
                        binding.progressBar.hide()
                        binding.layoutPro.show()
                        binding.textPrice.setText(subDetails.price)
                        binding.textPeriod.setText(getString(R.string.per_month))
                        // The listener is replaced on each Success, so it always captures the
                        // latest SKU details.
                        binding.buttonPrice.setOnClickListener {
                            // Users subscribed through a code are blocked from starting a Play
                            // purchase.
                            if(!myPreferences.isUserSubscribedWithCode) {
                                val billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(subDetails)
                                    .build()

                                val responseCode =
                                    billingClient.launchBillingFlow(requireActivity(), billingFlowParams).responseCode
                                // A non-OK launch closes the dialog. On OK, Play's purchase screen
                                // opens and its outcome arrives in onPurchasesUpdated.
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    Toast.makeText(context, getString(R.string.could_not_execute_buy), Toast.LENGTH_LONG).show()
                                    dismiss()
                                }
                            } else {
                                Toast.makeText(context, getString(R.string.aready_subscription_code), Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.no_products), Toast.LENGTH_LONG).show()
                        dismiss()
                    }
                }

                else -> {}
            }
        }

        viewModel.redemCodeEvent.observe(viewLifecycleOwner) { dataState ->
            when (dataState) {
                is DataState.Loading -> {
                    binding.progressBarRedeemCode.show()
                    // While a code request is pending, both buttons are disabled so no second
                    // redeem or purchase starts. Error and Success re-enable both.
                    binding.buttonPrice.isEnabled = false
                    binding.redeemCodeButton.isEnabled = false
                }

                is DataState.Error -> {
                    binding.progressBarRedeemCode.hide()
                    binding.redeemCodeButton.isEnabled = true
                    binding.buttonPrice.isEnabled = true
                    // Falls back to a generic message when the exception carries none.
                    activity?.showToast(dataState.exception.message ?: getString(R.string.an_error_has_occurred))
                }

                is DataState.Success -> {
                    binding.progressBarRedeemCode.hide()
                    binding.redeemCodeButton.isEnabled = true
                    binding.buttonPrice.isEnabled = true
                    Toast.makeText(requireContext(), getString(R.string.redeem_code_success), Toast.LENGTH_SHORT).show()
                }

                else -> {}
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Non-OK results, such as a cancelled purchase, and a null list are ignored.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                viewModel.handlePurchase(billingClient, purchase)
            }
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        // Handles query results like purchase updates: when the result is OK, each purchase goes
        // to handlePurchase.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase in purchases) {
                viewModel.handlePurchase(billingClient, purchase)
            }
        }
    }

    private fun showDialogCode() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        // Shown when a code is already redeemed. The negative button asks the view model to
        // unredeem, and the positive button only closes the dialog.
        builder.setTitle(R.string.redeem_code_success)

        builder.setNegativeButton(getString(R.string.unredeem_code)) { _, _ ->
            viewModel.unredeemCode()
        }
        builder.setPositiveButton(getString(R.string.close)) { _, _ -> }
        builder.show()
    }

    private fun showDialogEnterRedeemCode() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        // Inflated without a parent because the AlertDialog attaches the view itself.
        val cvLayout: View = layoutInflater.inflate(R.layout.alert_dialog_text_input_layout, null)
        val et: TextInputEditText = cvLayout.findViewById(R.id.til)
        // The text is selected and focused and the keyboard is requested before the dialog
        // appears, so the user can type at once.
        et.selectAll()
        et.requestFocus()
        et.showKeyboard()
        builder.setView(cvLayout)

        builder.setTitle(getString(R.string.redeem_code))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                et.hideKeyboard()
                dialog.cancel()
            }
            .setPositiveButton(getString(android.R.string.ok)) { _, _ ->
                val result = et.text.toString()
                // Blank input, whether empty or only spaces, sends nothing and just shows a toast.
                // The dialog still closes, as AlertDialog buttons dismiss by default.
                if (result.isBlank()) {
                    et.hideKeyboard()
                    activity?.showToast(getString(R.string.value_should_not_be_empty))
                } else {
                    // Surrounding spaces are trimmed, so " ABC " is sent as "ABC".
                    viewModel.redeemCode(result.trim())
                    et.hideKeyboard()
                }
            }
            .show()
    }
}
