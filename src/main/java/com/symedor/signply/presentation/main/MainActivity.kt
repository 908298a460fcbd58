/*
 * Chooses the navigation graph's start screen from stored preferences, links the action bar to the
 * nav controller, and opens a Play Billing connection. onCreate runs navigation setup first and
 * billing setup second. navigateToSuitableFragment assigns navController, and onSupportNavigateUp
 * relies on it. When billing setup succeeds, the client is handed to BillingViewModel.handleInit,
 * and a lost connection triggers an immediate reconnect. Purchases from a successful query go one
 * by one to handlePurchase.
 */
package com.symedor.signply.presentation.main

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.symedor.signply.R
import com.symedor.signply.databinding.ActivityMainBinding
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.presentation.billing.BillingViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(), PurchasesResponseListener,
    PurchasesUpdatedListener {

    private lateinit var binding: ActivityMainBinding

    /**
     * The activity's viewModels() delegate keeps this instance for the activity's lifetime, across
     * configuration changes.
     */
    private val viewModel: BillingViewModel by viewModels()

    private lateinit var billingClient: BillingClient

    private lateinit var navController: NavController

    /**
     * Hilt injects this during super.onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var myPreferences: MyPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before the layout is inflated so the views pick it up.
        setTheme(R.style.Theme_SIGNply)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This must follow setContentView, because the NavHostFragment is looked up in the layout
        // that setContentView places.
        navigateToSuitableFragment()
        initBillingClient()
    }

    fun navigateToSuitableFragment() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.fragment) as NavHostFragment
        val navInflater = navHostFragment.navController.navInflater
        val graph = navInflater.inflate(R.navigation.nav_graph)
        // Pending takes priority over signed-and-pending when both preferences are true; if
        // neither is true, the graph starts at LocalFragment.
        if (myPreferences.shouldDisplayPendingDocuments()) {
            graph.setStartDestination(R.id.PendingFragment)
        } else if (myPreferences.shouldDisplaySignedAndPendingDocuments()) {
            graph.setStartDestination(R.id.SignedAndPendingFragment)
        } else {
            graph.setStartDestination(R.id.LocalFragment)
        }
        navController = navHostFragment.navController
        // The launching intent's extras are passed as the arguments of the chosen start
        // destination.
        navController.setGraph(graph, intent.extras)
        // These four destinations count as top-level, so the action bar shows no Up arrow on any
        // of them.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.LocalFragment,
            R.id.PendingFragment,
            R.id.MainSettingsFragment,
            R.id.SignedAndPendingFragment
        ).build()
        setupActionBarWithNavController(navController, appBarConfiguration)
    }

    override fun onSupportNavigateUp(): Boolean {
        // If the nav controller has nothing to pop, the default Up handling decides.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    private fun initBillingClient() {
        // This activity is registered as the purchases listener, so client purchase updates arrive
        // at onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        connectBillingClient()
        // This runs right after startConnection is called and does not wait for
        // onBillingSetupFinished.
        viewModel.checkRedeemCode()
    }

    fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A setup result other than OK is dropped and not retried; only a disconnect
                // starts a new attempt.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    viewModel.handleInit(billingClient)
                }
            }
            override fun onBillingServiceDisconnected() {
                // Each disconnect starts a fresh connection with a new listener, so the retries
                // have no limit.
                connectBillingClient()
            }
        })
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        // The whole list is ignored unless the response is OK; when it is OK, every purchase is
        // handled separately with the same client.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase in purchases) {
                viewModel.handlePurchase(billingClient, purchase)
            }
        }
    }

    /**
     * The builder registers this activity as the purchases listener, so updates arrive here; the
     * body takes no action on them.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }
}
